/*
 * Wraps one KolEntity holding an integer score, four counters (waiting uploads, unread, verifying,
 * settled) and today's income. Every value except the score is kept as a String. There are only
 * getters and setters, so values stay exactly as set. For example, an unread_count of "3" must be
 * parsed by the caller before any arithmetic.
 */
package cn.com.prisavel.robineight.bean;

public class SlidingInfoBean extends BaseBean{

    private KolEntity kol;

    public void setKol(KolEntity kol) {
        this.kol = kol;
    }

    public KolEntity getKol() {
        return kol;
    }

    public static class KolEntity {

        /**
         * The only numeric field; the counts below are Strings and read as null, not 0, until set.
         */
        private int influence_score;
        private String waiting_upload_count;
        /**
         * Kept as a String, so any formatting such as decimals or separators stays exactly as
         * supplied.
         */
        private String today_income;
        private String unread_count;
        private String verifying_count;
        private String settled_count;

        public int getInfluence_score() {
            return influence_score;
        }

        public void setInfluence_score(int influence_score) {
            this.influence_score = influence_score;
        }

        public String getWaiting_upload_count() {
            return waiting_upload_count;
        }

        public void setWaiting_upload_count(String waiting_upload_count) {
            this.waiting_upload_count = waiting_upload_count;
        }

        public String getToday_income() {
            return today_income;
        }

        public void setToday_income(String today_income) {
            this.today_income = today_income;
        }

        public String getUnread_count() {
            return unread_count;
        }

        public void setUnread_count(String unread_count) {
            this.unread_count = unread_count;
        }

        public String getVerifying_count() {
            return verifying_count;
        }

        public void setVerifying_count(String verifying_count) {
            this.verifying_count = verifying_count;
        }

        public String getSettled_count() {
            return settled_count;
        }

        public void setSettled_count(String settled_count) {
            this.settled_count = settled_count;
        }
    }
}
