/*
 * Account answer: the user's money amounts and a list of daily income stats. The amounts stay
 * strings as sent, while each stat holds a float total and an int count, so only the stats are
 * ready for arithmetic.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

/**
 * 账户: amounts are Strings as shown; stats are the daily incomes (date yyyy-MM-dd).
 */
public class UserAccountBean extends BaseBean {

    /**
     * Null until set, like stats.
     */
    private KolEntity kol;
    private List<StatsEntity> stats;

    public KolEntity getKol() {
        return kol;
    }

    public void setKol(KolEntity kol) {
        this.kol = kol;
    }

    public List<StatsEntity> getStats() {
        return stats;
    }

    public void setStats(List<StatsEntity> stats) {
        this.stats = stats;
    }

    /**
     * Not the same type as LoginBean.KolEntity despite the name; it holds only the four amounts.
     */
    public static class KolEntity {

        /**
         * Strings, so parse them before summing; null for any amount not set.
         */
        private String verifying_income;
        private String total_withdraw;
        private String frozen_amount;
        private String avail_amount;

        public String getVerifying_income() {
            return verifying_income;
        }

        public void setVerifying_income(String verifying_income) {
            this.verifying_income = verifying_income;
        }

        public String getTotal_withdraw() {
            return total_withdraw;
        }

        public void setTotal_withdraw(String total_withdraw) {
            this.total_withdraw = total_withdraw;
        }

        public String getFrozen_amount() {
            return frozen_amount;
        }

        public void setFrozen_amount(String frozen_amount) {
            this.frozen_amount = frozen_amount;
        }

        public String getAvail_amount() {
            return avail_amount;
        }

        public void setAvail_amount(String avail_amount) {
            this.avail_amount = avail_amount;
        }
    }

    public static class StatsEntity {

        /**
         * Because the date is a yyyy-MM-dd string, sorting by the string also sorts by day.
         */
        private String date;
        /**
         * A float total: a day with amounts 0.1 and 0.2 may not sum to exactly 0.3.
         */
        private float total_amount;
        private int count;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public float getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(float total_amount) {
            this.total_amount = total_amount;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
