package com.welvitro.beans;

/** Options of an SCM operation. */
public interface IScmOptions {
}
