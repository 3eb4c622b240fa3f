/*
 * Maps H.264 profile_idc codes to profile constants. getByCode scans the constants in declaration
 * order. The constrained flag only separates the two profiles that share code 66, because every
 * other constant leaves it unset.
 */
package org.zensaria.dlna;

public enum H264Profile {
    C_BASELINE {
        @Override
        public int getCode() {
            return 66;
        }

        @Override
        public Boolean isConstrained() {
            return true;
        }
    },
    BASELINE {
        @Override
        public int getCode() {
            return 66;
        }
    },
    MAIN {
        @Override
        public int getCode() {
            return 77;
        }
    },
    EXTENDED {
        @Override
        public int getCode() {
            return 88;
        }
    },
    HIGH {
        @Override
        public int getCode() {
            return 100;
        }
    },
    HIGH_10 {
        @Override
        public int getCode() {
            return 110;
        }
    },
    HIGH_422 {
        @Override
        public int getCode() {
            return 122;
        }
    },
    HIGH_444 {
        @Override
        public int getCode() {
            return 244;
        }
    };

    public abstract int getCode();

    /**
     * Null means the profile matches whichever constrained flag is requested.
     */
    public Boolean isConstrained() {
        return null;
    }

    /**
     * C_BASELINE must stay declared before BASELINE, since BASELINE accepts either flag. Then (66,
     * true) yields C_BASELINE, (66, false) skips it and yields BASELINE, and an unknown code
     * returns null.
     */
    public static H264Profile getByCode(int code, boolean constrained) {
        for (H264Profile p : H264Profile.values()) {
            if (p.getCode() == code && (p.isConstrained() == null || p.isConstrained().equals(constrained))) {
                return p;
            }
        }
        return null;
    }
}
