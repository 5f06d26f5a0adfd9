/*
 * Wraps a StatEntity of five integer counters: all, running, approved, verifying and settled. The
 * setters and getters do no checks, so the counters need not add up, and each reads 0 until set.
 */
package cn.com.prisavel.robineight.bean;

public class StatBean extends BaseBean {

    private StatEntity stat;

    public void setStat(StatEntity stat) {
        this.stat = stat;
    }

    public StatEntity getStat() {
        return stat;
    }

    public static class StatEntity {

        /**
         * Stored as given rather than summed: with running 2, approved 1, verifying 1 and settled
         * 3 it still holds whatever was set, not 7.
         */
        private int all_count;
        private int running_count;
        private int approved_count;
        private int verifying_count;
        private int settled_count;

        public void setAll_count(int all_count) {
            this.all_count = all_count;
        }

        public void setRunning_count(int running_count) {
            this.running_count = running_count;
        }

        public void setApproved_count(int approved_count) {
            this.approved_count = approved_count;
        }

        public void setVerifying_count(int verifying_count) {
            this.verifying_count = verifying_count;
        }

        public void setSettled_count(int settled_count) {
            this.settled_count = settled_count;
        }

        public int getAll_count() {
            return all_count;
        }

        public int getRunning_count() {
            return running_count;
        }

        public int getApproved_count() {
            return approved_count;
        }

        public int getVerifying_count() {
            return verifying_count;
        }

        public int getSettled_count() {
            return settled_count;
        }
    }

}
