// Stand-in for com.alrex.parcool.common.attachment.common.ReadonlyStamina: a stamina snapshot.
package com.alrex.parcool.common.attachment.common;

public record ReadonlyStamina(boolean isExhausted, int value, int max) {
}
