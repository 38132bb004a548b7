/*
 * Holds a fixed table of university locations keyed by a short code, which initialize builds. Each
 * code maps to a one-element list of ULocation whose first constructor argument repeats the key.
 * getLocations flattens every list into one new list, and getLocationOfUniversity returns the
 * first location for a code. Both read mData, so initialize must run before either is called.
 */
package vn.evrero.uismobie.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import vn.evrero.uismobie.model.ULocation;

public class MapsManager {
    /**
     * The keys are short codes. Each value is a list, so a code could hold several locations,
     * though every entry built here holds one.
     */
    private static HashMap<String, ArrayList<ULocation>> mData;

    /**
     * Replaces the whole map on each call, so calling it again rebuilds the same table from
     * scratch.
     */
    public static void initialize() {
        mData = new HashMap<>();

        ArrayList<ULocation> buhLocations = new ArrayList<>();
        // Every entry follows the same argument order: the code, a display name, an address line,
        // then two numeric values passed as strings.
        buhLocations.add(new ULocation("BUH", "Đại Học Ngân Hàng Tp.HCM", "56 Hoàng Diệu 2, Linh Chiểu, Quận Thủ Đức, Thủ Đức, Hồ Chí Minh", "10.857382", "106.763757"));
        mData.put("BUH", buhLocations);

        ArrayList<ULocation> cgtLocations = new ArrayList<>();
        cgtLocations.add(new ULocation("CGT", "Cao Đẳng Giao Thông Vận Tải", "8 Nguyễn Ảnh Thủ, Trung Mỹ Tây, Quận 12, Hồ Chí Minh", "10.857047", "106.611336"));
        mData.put("CGT", cgtLocations);

        ArrayList<ULocation> dauLocations = new ArrayList<>();
        dauLocations.add(new ULocation("DAU", "Đại Học Kiến Trúc Đà Nẵng", "566 Núi Thành, Hải Châu, Đà Nẵng", "16.032517", "108.222413"));
        mData.put("DAU", dauLocations);

        ArrayList<ULocation> dluLocations = new ArrayList<>();
        dluLocations.add(new ULocation("DLU", "Trường Đại Học Đà Lạt", "Phường 8, tp. Đà Lạt, Lâm Đồng", "11.957162", "108.445549"));
        mData.put("DLU", dluLocations);

        ArrayList<ULocation> dthuLocations = new ArrayList<>();
        dthuLocations.add(new ULocation("DTHU", "Đại Học Đồng Tháp", "783 Phạm Hữu Lầu, phường 6, tp. Cao Lãnh, phường 6", "10.420815", "105.642912"));
        mData.put("DTHU", dthuLocations);

        ArrayList<ULocation> hcmct3Locations = new ArrayList<>();
        hcmct3Locations.add(new ULocation("HCMCT3", "Cao Đẳng Giao Thông Vận Tải III", "189, Kinh Dương Vương, Phường 12, Quận 6, phường 12, Quận 6, Hồ Chí Minh", "10.747622", "106.626622"));
        mData.put("HCMCT3", hcmct3Locations);

        ArrayList<ULocation> hcmusshLocations = new ArrayList<>();
        hcmusshLocations.add(new ULocation("HCMUSSH", "Đại Học Khoa Học Xã Hội & Nhân Văn", "10-12 Đinh Tiên Hoàng, Bến Nghé, Quận 1, Hồ Chí Minh", "10.786045", "106.702786"));
        mData.put("HCMUSSH", hcmusshLocations);

        ArrayList<ULocation> hcmuteLocations = new ArrayList<>();
        hcmuteLocations.add(new ULocation("HCMUTE", "Đại Học Sư Phạm Kỹ Thuật Tp.HCM", "1 Võ Văn Ngân, Phường Linh Chiểu, Linh Chiểu, Thủ Đức, Hồ Chí Minh", "10.850986", "106.772961"));
        mData.put("HCMUTE", hcmuteLocations);

        ArrayList<ULocation> lawLocations = new ArrayList<>();
        lawLocations.add(new ULocation("LAW", "Đại Học Luật TP. Hồ Chí Minh", "2 Nguyễn Tất Thành, phường 12, Hồ Chí Minh, phường 12 Quận 4 Hồ Chí Minh", "10.767606", "106.705566"));
        mData.put("LAW", lawLocations);

        ArrayList<ULocation> mtuLocations = new ArrayList<>();
        mtuLocations.add(new ULocation("MTU", "Đại Học Xây Dựng Miền Tây", "20B Phó Cơ Điều, Phường 3, tp. Vĩnh Long", "10.235699", "105.962859"));
        mData.put("MTU", mtuLocations);

        ArrayList<ULocation> tdcLocations = new ArrayList<>();
        tdcLocations.add(new ULocation("TDC", "Cao Đẳng Công Nghệ Thủ Đức", "53 Võ Văn Ngân, Linh Chiểu, Thủ Đức, Hồ Chí Minh", "10.851003", "106.758265"));
        mData.put("TDC", tdcLocations);

        ArrayList<ULocation> tguLocations = new ArrayList<>();
        tguLocations.add(new ULocation("TGU", "Đại Học Tiền Giang", "119 Ấp Bắc, Phường 5, Thành phố Mỹ Tho, Tiền Giang", "10.423373", "106.334530"));
        mData.put("TGU", tguLocations);

        ArrayList<ULocation> uahLocations = new ArrayList<>();
        uahLocations.add(new ULocation("UAH", "Đại Học Kiến Trúc TP. Hồ Chí Minh", "196 Pasteur, phường 6, Quận 3, Hồ Chí Minh", "10.782278", "106.694325"));
        mData.put("UAH", uahLocations);

        ArrayList<ULocation> uelLocations = new ArrayList<>();
        uelLocations.add(new ULocation("UEL", "Đại Học Kinh Tế Luật", "Khu phố 3, Linh Xuân, Thủ Đức, Linh Xuân, Thủ Đức, Hồ Chí Minh", "10.870118", "106.778230"));
        mData.put("UEL", uelLocations);

        ArrayList<ULocation> ufmLocations = new ArrayList<>();
        ufmLocations.add(new ULocation("UFM", "Đại học Tài chính - Marketing", "2/4 Trần Xuân Soạn, Phường Tân Thuận Tây, Quận 7, Hồ Chí Minh", "10.751721", "106.720216"));
        mData.put("UFM", ufmLocations);

        ArrayList<ULocation> vcefLocations = new ArrayList<>();
        vcefLocations.add(new ULocation("VCEF", "Cao Đẳng Kinh Tế - Tài Chính Vĩnh Long", "1B, Nguyễn Trung Trực, Phường 8, tp. Vĩnh Long, Vĩnh Long", "10.240869", "105.960725"));
        mData.put("VCEF", vcefLocations);
    }

    /**
     * The order follows HashMap key iteration, which is unspecified and need not match insertion
     * order. A new list is returned on each call.
     */
    public static ArrayList<ULocation> getLocations() {
        ArrayList<ULocation> locations = new ArrayList<>();
        Set<String> keys = mData.keySet();
        for (String key : keys) {
            ArrayList<ULocation> ls = mData.get(key);
            for (ULocation l : ls) {
                locations.add(l);
            }
        }
        return locations;
    }

    public static ULocation getLocationOfUniversity(String id) {
        // An unknown code, including null, returns null. Otherwise the list's first element is
        // returned, and every list built in initialize has one.
        return mData.containsKey(id) ? mData.get(id).get(0) : null;
    }
}
