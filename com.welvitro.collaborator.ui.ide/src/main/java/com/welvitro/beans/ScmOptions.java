package com.welvitro.beans;

/** The default SCM options. */
public class ScmOptions implements IScmOptions {
}
