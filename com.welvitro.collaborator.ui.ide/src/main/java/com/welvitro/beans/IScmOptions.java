/*
 * Empty marker interface for SCM option objects; it declares no methods.
 */
package com.welvitro.beans;

public interface IScmOptions {
}
