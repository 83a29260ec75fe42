// Stand-in for com.alrex.parcool.common.action.Action: base of ParCool's player actions.
package com.alrex.parcool.common.action;

public abstract class Action {
}
