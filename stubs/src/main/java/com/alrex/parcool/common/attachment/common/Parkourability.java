// Stand-in for com.alrex.parcool.common.attachment.common.Parkourability: a player's ParCool action state (type only).
package com.alrex.parcool.common.attachment.common;

public class Parkourability {
}
