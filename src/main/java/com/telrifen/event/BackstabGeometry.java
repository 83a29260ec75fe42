package com.telrifen.event;

public final class BackstabGeometry {
    /** Horizontal reach for a backstab. */
    public static final double REACH = 2.0D;
    /** Horizontal reach for a capture backstab. */
    public static final double CAPTURE_REACH = 2.0D;
    /** Horizontal reach for a frontstab; the height tolerance is 0.5 blocks. */
    public static final double FRONT_REACH = 2.0D;
    /** Distance behind the target at which the attacker is placed. */
    public static final double FORWARD_SPACING = 1.21521D;
    /** Sideways offset of the attacker's placed position. */
    public static final double RIGHT_SPACING = 0.28507D;
    /**
     * Cone limits are stored as cosines and compared with unit dot products: 35° is about 0.819
     * and 45° about 0.707.
     */
    private static final double BACKSTAB_REAR_COS = Math.cos(Math.toRadians(35.0));
    private static final double REAR_COS = Math.cos(Math.toRadians(45.0));
    private static final double AIM_COS = Math.cos(Math.toRadians(35.0));

    private BackstabGeometry() {}

    /**
     * Backstab: the attacker stands within 35° of the target's rear, faces
     * within 35° of the target's facing and aims within 70°, inside reach and
     * between 0.4 above and 0.55 below.
     */
    public static boolean eligible(double ax, double ay, double az, double attackerYaw,
            double tx, double ty, double tz, double targetYaw) {
        return directlyBehind(ax, az, tx, tz, targetYaw)
                && backstabFacing(ax, ay, az, attackerYaw, tx, ty, tz,
                targetYaw, REACH, 35.0D, 70.0D, 0.40D, 0.55D);
    }

    /**
     * Wider variant: facing and aim may differ by up to 135°, between 0.5
     * above and 0.65 below.
     */
    public static boolean captureEligible(double ax, double ay, double az, double attackerYaw,
            double tx, double ty, double tz, double targetYaw) {
        return directlyBehind(ax, az, tx, tz, targetYaw)
                && backstabFacing(ax, ay, az, attackerYaw,
                tx, ty, tz, targetYaw, CAPTURE_REACH, 135.0D, 135.0D, 0.50D, 0.65D);
    }

    /** True when the attacker stands within 35° of the target's rear. */
    private static boolean directlyBehind(double ax, double az, double tx, double tz,
            double targetYaw) {
        // dx and dz point from the attacker to the target. A target yaw faces along (-sin, cos).
        double dx = tx - ax;
        double dz = tz - az;
        double distance = Math.hypot(dx, dz);
        // Below 1e-6 blocks apart the direction is undefined, so the check fails.
        if (!Double.isFinite(distance) || !Double.isFinite(targetYaw)
                || distance < 1.0e-6D) return false;
        double facing = Math.toRadians(targetYaw);
        double relative = (-Math.sin(facing) * dx + Math.cos(facing) * dz) / distance;
        // A positive dot with the target's facing means the attacker is behind. The 1e-9 lets
        // values exactly on the cone edge pass.
        return relative + 1.0e-9D >= BACKSTAB_REAR_COS;
    }

    /**
     * Checks reach and height, that the attacker faces within
     * {@code relationCone} degrees of the target's facing, and that the target
     * lies within {@code attackCone} degrees of the attacker's view.
     */
    private static boolean backstabFacing(double ax, double ay, double az, double attackerYaw,
            double tx, double ty, double tz, double targetYaw, double reach,
            double relationCone, double attackCone, double heightAbove, double heightBelow) {
        double dx = tx - ax;
        double dz = tz - az;
        double dy = ty - ay;
        double horizontal = Math.hypot(dx, dz);
        // dy is the target's height minus the attacker's, so heightAbove limits a higher target.
        // The 1e-6 slack accepts exact boundary values.
        if (!Double.isFinite(horizontal) || !Double.isFinite(dy)
                || horizontal > reach + 1.0e-6D
                || dy > heightAbove + 1.0e-6D || dy < -heightBelow - 1.0e-6D) {
            return false;
        }

        double attacker = Math.toRadians(attackerYaw);
        double target = Math.toRadians(targetYaw);
        // Comparing cosines of the yaw difference handles wraparound: 350° and 10° differ by 20°
        // and pass a 35° cone.
        if (Math.cos(attacker - target) + 1.0e-9D
                < Math.cos(Math.toRadians(relationCone))) return false;
        // When both stand on the same spot there is no aim direction, so the facing check alone
        // decides.
        if (horizontal < 1.0e-6D) return true;
        double forwardX = -Math.sin(attacker);
        double forwardZ = Math.cos(attacker);
        double approach = (forwardX * dx + forwardZ * dz) / horizontal;
        return approach + 1.0e-9D >= Math.cos(Math.toRadians(attackCone));
    }

    private static boolean frontApproach(double ax, double ay, double az, double attackerYaw,
            double tx, double ty, double tz, double targetYaw) {
        double dx = tx - ax;
        double dz = tz - az;
        double horizontal = Math.hypot(dx, dz);
        // Unlike the backstab check, this uses no rounding slack and allows a symmetric 0.5 block
        // height difference.
        if (horizontal > FRONT_REACH || Math.abs(ty - ay) > 0.50D) return false;
        double attacker = Math.toRadians(attackerYaw);
        double target = Math.toRadians(targetYaw);
        if (horizontal < 1.0e-6D) return Math.cos(attacker - target) >= AIM_COS;
        double aim = (-Math.sin(attacker) * dx + Math.cos(attacker) * dz) / horizontal;
        // targetYaw arrives already turned 180° by frontEligible, so this tests that the attacker
        // stands within 45° of the target's front.
        double rear = (-Math.sin(target) * dx + Math.cos(target) * dz) / horizontal;
        // Unnormalized forward and sideways distances of the target in the attacker's frame.
        double frontForward = -Math.sin(attacker) * dx + Math.cos(attacker) * dz;
        double frontLeft = Math.cos(attacker) * dx + Math.sin(attacker) * dz;
        // Very close (0.6 blocks or less), ahead and within 0.3 blocks sideways is accepted even
        // outside the aim cone.
        boolean closeFrontStab = horizontal <= 0.60D && frontForward > 0.0D
                && Math.abs(frontLeft) <= 0.30D;
        return (aim >= AIM_COS || closeFrontStab) && rear + 1.0e-9D >= REAR_COS;
    }

    /** Attacker position relative to the target for a backstab. */
    public static double[] attackerOffset(double targetYaw) {
        // At yaw 0 this is (0.28507, -1.21521): 1.21521 blocks against the target's facing,
        // shifted sideways along (cos, sin).
        double yaw = Math.toRadians(targetYaw);
        return new double[]{Math.sin(yaw) * FORWARD_SPACING + Math.cos(yaw) * RIGHT_SPACING,
                -Math.cos(yaw) * FORWARD_SPACING + Math.sin(yaw) * RIGHT_SPACING};
    }

    public static boolean frontEligible(double ax, double ay, double az, double attackerYaw,
            double tx, double ty, double tz, double targetYaw) {
        return Math.hypot(tx - ax, tz - az) <= FRONT_REACH
                && frontApproach(ax, ay, az, attackerYaw, tx, ty, tz, targetYaw + 180.0D);
    }

    public static double damageMultiplier(boolean front, boolean player) {
        // Frontstab 3.0 or 8.0, backstab 1.8 or 3.6. The lower value always applies when player is
        // true.
        return front ? player ? 3.0D : 8.0D : player ? 1.8D : 3.6D;
    }

    /** Attacker position relative to the target for a frontstab. */
    public static double[] frontOffset(double targetYaw) {
        double yaw = Math.toRadians(targetYaw);
        // At yaw 0 this is (-0.29, 1.20): 1.20 blocks along the target's facing, shifted the
        // opposite way sideways from attackerOffset.
        return new double[]{-Math.sin(yaw) * 1.20D - Math.cos(yaw) * 0.29D,
                Math.cos(yaw) * 1.20D - Math.sin(yaw) * 0.29D};
    }
}
