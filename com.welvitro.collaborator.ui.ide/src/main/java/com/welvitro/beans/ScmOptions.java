/*
 * Implements IScmOptions with no fields or behaviour of its own.
 */
package com.welvitro.beans;

public class ScmOptions implements IScmOptions {
}
