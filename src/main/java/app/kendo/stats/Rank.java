/*
 * Orders the positions in a team for each match format. The fifteen named constants have fixed
 * absolute indexes 0 to 14 through index and fromIndex. Format three uses only first, fourth and
 * seventh, and format five uses first, second, fourth, sixth and seventh; seven, ten and fifteen
 * use the leading constants in order. indexIn and fromIndexFor convert between a constant and its
 * slot within a format, and next and previous step through those slots with wraparound at the
 * format's set count.
 */
package app.kendo.stats;

public enum Rank {
    first("先鋒"), second("次鋒"), third("五将"),
    fourth("中堅"), fifth("三将"), sixth("副将"),
    seventh("大将"), eighth(""), ninth(""), tenth(""),
    eleventh(""), twentieth(""), thirteenth(""), fourteenth(""),
    fifteenth(""), none("");

    public String label;

    Rank(String label){
        this.label = label;
    }

    /**
     * Inverse of index: numbers 0 to 14 give the constants in declaration order, and any other
     * number gives none.
     */
    public static Rank fromIndex(int num){
        switch(num){
            case 0:
                return Rank.first;
            case 1:
                return Rank.second;
            case 2:
                return Rank.third;
            case 3:
                return Rank.fourth;
            case 4:
                return Rank.fifth;
            case 5:
                return Rank.sixth;
            case 6:
                return Rank.seventh;
            case 7:
                return Rank.eighth;
            case 8:
                return Rank.ninth;
            case 9:
                return Rank.tenth;
            case 10:
                return Rank.eleventh;
            case 11:
                return Rank.twentieth;
            case 12:
                return Rank.thirteenth;
            case 13:
                return Rank.fourteenth;
            case 14:
                return Rank.fifteenth;
        }
        return Rank.none;
    }

    /**
     * Turns a slot number within a format into its constant. For example, slot 2 gives seventh in
     * format three but fourth in format five. Seven, ten and fifteen reuse fromIndex once the slot
     * is checked against the set count, so an out-of-range slot, or any format not listed, yields
     * none.
     */
    public static Rank fromIndexFor(int num, Match.Format format){
        if(format == Match.Format.three) {
            if (num == 0) return Rank.first;
            else if (num == 1) return Rank.fourth;
            else if (num == 2) return Rank.seventh;
        } else if (format == Match.Format.five){
            if (num == 0) return Rank.first;
            else if (num == 1) return Rank.second;
            else if (num == 2) return Rank.fourth;
            else if (num == 3) return Rank.sixth;
            else if (num == 4) return Rank.seventh;
        } else if (format == Match.Format.seven){
            if (num >= 0 && num < Match.Format.seven.getSetCount()) return Rank.fromIndex(num);
        } else if (format == Match.Format.ten){
            if (num >= 0 && num < Match.Format.ten.getSetCount()) return Rank.fromIndex(num);
        } else if (format == Match.Format.fifteen) {
            if (num >= 0 && num < Match.Format.fifteen.getSetCount()) return Rank.fromIndex(num);
        }
        return Rank.none;
    }

    /**
     * Steps to the following slot and wraps to first after the last one. For example, in format
     * three fourth has slot 1, so the result is fromIndexFor(2, three), which is seventh. A single
     * format has no slots and always yields none.
     */
    public Rank next(Match.Format format){
        if (format == Match.Format.single) return Rank.none;
        if (this.indexIn(format) + 1 == format.getSetCount()) return Rank.first;
        return Rank.fromIndexFor(this.indexIn(format) + 1, format);
    }

    /**
     * The reverse of next: the slot before in the format, wrapping from first to the last slot.
     */
    public Rank previous(Match.Format format){
        if (format == Match.Format.single) return Rank.none;
        // Wraps from slot 0 to the final slot, which is found from the format's set count.
        if (this.indexIn(format) == 0) return Rank.fromIndexFor(format.getSetCount() - 1, format);
        return Rank.fromIndexFor(this.indexIn(format) - 1, format);
    }


    /**
     * Tells whether this constant has a slot in the format: the three- and five-slot subsets, the
     * first seven or first ten constants for seven and ten, and all fifteen for fifteen. Any other
     * format gives false.
     */
    public boolean contains(Match.Format format){
        if (format == Match.Format.three){
            if (this == Rank.first) return true;
            else if (this == Rank.fourth) return true;
            else return this == Rank.seventh;
        } else if (format == Match.Format.five){
            if (this == Rank.first) return true;
            else if (this == Rank.second) return true;
            else if (this == Rank.fourth) return true;
            else if (this == Rank.sixth) return true;
            else return this == Rank.seventh;
        } else if (format == Match.Format.seven){
            if (this == Rank.first) return true;
            else if (this == Rank.second) return true;
            else if (this == Rank.third) return true;
            else if (this == Rank.fourth) return true;
            else if (this == Rank.fifth) return true;
            else if (this == Rank.sixth) return true;
            else return this == Rank.seventh;
        } else if (format == Match.Format.ten){
            if (this == Rank.first) return true;
            else if (this == Rank.second) return true;
            else if (this == Rank.third) return true;
            else if (this == Rank.fourth) return true;
            else if (this == Rank.fifth) return true;
            else if (this == Rank.sixth) return true;
            else if (this == Rank.seventh) return true;
            else if (this == Rank.eighth) return true;
            else if (this == Rank.ninth) return true;
            else return this == Rank.tenth;
        } else if (format == Match.Format.fifteen) {
            if (this == Rank.first) return true;
            else if (this == Rank.second) return true;
            else if (this == Rank.third) return true;
            else if (this == Rank.fourth) return true;
            else if (this == Rank.fifth) return true;
            else if (this == Rank.sixth) return true;
            else if (this == Rank.seventh) return true;
            else if (this == Rank.eighth) return true;
            else if (this == Rank.ninth) return true;
            else if (this == Rank.tenth) return true;
            else if (this == Rank.eleventh) return true;
            else if (this == Rank.twentieth) return true;
            else if (this == Rank.thirteenth) return true;
            else if (this == Rank.fourteenth) return true;
            else return this == Rank.fifteenth;
        }
        return false;
    }

    /**
     * Within three and five, the subset positions map to consecutive slots. Any other constant,
     * and every constant in other formats, falls through to its absolute index.
     */
    public int indexIn(Match.Format format){
        if (format == Match.Format.three){
            if (this == Rank.first) return 0;
            if (this == Rank.fourth) return 1;
            if (this == Rank.seventh) return 2;
        }
        else if (format == Match.Format.five){
            if (this == Rank.first) return 0;
            if (this == Rank.second) return 1;
            if (this == Rank.fourth) return 2;
            if (this == Rank.sixth) return 3;
            if (this == Rank.seventh) return 4;
        }
        return this.index();
    }

    /**
     * Absolute position by declaration order; none gives -1, and next and previous then compute
     * from that value.
     */
    public int index(){
        if (this == Rank.first) return 0;
        if (this == Rank.second) return 1;
        if (this == Rank.third) return 2;
        if (this == Rank.fourth) return 3;
        if (this == Rank.fifth) return 4;
        if (this == Rank.sixth) return 5;
        if (this == Rank.seventh) return 6;
        if (this == Rank.eighth) return 7;
        if (this == Rank.ninth ) return 8;
        if (this == Rank.tenth) return 9;
        if (this == Rank.eleventh) return 10;
        if (this == Rank.twentieth) return 11;
        if (this == Rank.thirteenth) return 12;
        if (this == Rank.fourteenth) return 13;
        if (this == Rank.fifteenth) return 14;
        return -1;
    }

}
