/*
 * Review summary that exposes only the review's numeric id.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IReviewSummary {
    int getId();
}
