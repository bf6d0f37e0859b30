/*
 * A callback that receives the opened items as a typed list.
 */
package com.welvitro.jface;

import java.util.List;

public interface IOpenListener2<T> {
    void open(List<T> items);
}
