// Stand-in for com.alrex.parcool.common.action.ActionProcessor: ParCool's per-tick action runner (mixin target only).
package com.alrex.parcool.common.action;

public class ActionProcessor {
}
