/*
 * City list answer: BaseBean's error and message plus the cities, each with name and name_en as
 * sent.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

public class CityListBean extends BaseBean {

    /**
     * Null until set, not empty.
     */
    private List<CitiesEntity> cities;

    public List<CitiesEntity> getCities() {
        return cities;
    }

    public void setCities(List<CitiesEntity> cities) {
        this.cities = cities;
    }

    /**
     * Holds only the two name strings; both null until set.
     */
    public static class CitiesEntity {

        private String name;
        private String name_en;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_en() {
            return name_en;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }
    }
}
