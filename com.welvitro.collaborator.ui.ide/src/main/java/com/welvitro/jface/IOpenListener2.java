package com.welvitro.jface;

import java.util.List;

/** Typed open listener: gets the opened elements. */
public interface IOpenListener2<T> {
    void open(List<T> items);
}
