// Stand-in for com.alrex.parcool.common.action.impl.Dodge: ParCool's dodge action.
package com.alrex.parcool.common.action.impl;

import com.alrex.parcool.common.action.Action;

public class Dodge extends Action {
}
