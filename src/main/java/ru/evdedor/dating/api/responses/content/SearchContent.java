/*
 * Gson-mapped search filter: an age range and a distance range, each a from/to pair, the accepted
 * sexes and an invisible flag.
 */
package ru.evdedor.dating.api.responses.content;

import com.google.gson.annotations.SerializedName;

import ru.evdedor.dating.utils.Sex;

public class SearchContent {

    @SerializedName("age")
    public FromTo age;
    @SerializedName("distance")
    public FromTo distance;
    @SerializedName("sex")
    public Sex[]  sex;
    @SerializedName("invisible")
    public boolean invisible;

    /**
     * A no-argument constructor lets reflective deserializers such as Gson build instances.
     */
    @SuppressWarnings("unused")
    public SearchContent() {}

    /**
     * Builds both nested ranges from flat bounds. The sex array is kept by reference, not copied.
     */
    public SearchContent(int ageFrom, int ageTo, int distanceFrom, int distanceTo, Sex[] sex,
                         boolean invisible) {
        this.age = new FromTo(ageFrom, ageTo);
        this.distance = new FromTo(distanceFrom, distanceTo);
        this.sex = sex;
        this.invisible = invisible;
    }

    public static class FromTo {

        @SerializedName("from")
        public int from;
        @SerializedName("to")
        public int to;

        public FromTo(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }
}
