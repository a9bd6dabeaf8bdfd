/*
 * Subclass of ParamBundle that adds no members, so it behaves exactly like a plain ParamBundle.
 */
package com.welvaren.net;

import com.welvaren.third.param.ParamBundle;

public class SsjjHaiWaiParams extends ParamBundle {
}
