/*
 * Reads the bundled province_data.xml asset into the tables of a region picker: province names,
 * each province's cities, each city's districts and each district's zip code. Subclasses call
 * initProvinceDatas, then read those tables and the current-selection fields, which it sets to the
 * first province, its first city and that city's first district.
 */
package android.yjy.connectall.function.mine.base;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择的基类：从 assets/province_data.xml 读出省、市、区和邮编
 */
public abstract class BaseCityChooseActivity extends Activity {

    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 value - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 value - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * Current selection; the province and city stay null until initProvinceDatas finds data, while
     * district and zip code start empty.
     */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * 解析省市区的XML数据，当前名称取第一个省、市、区
     */
    protected void initProvinceDatas() {
        // The city and district lists are reused and cleared for each parent; toArray at each end
        // tag stores a fresh array, so clearing leaves stored entries intact.
        List<String> provinces = new ArrayList<String>();
        List<String> cities = new ArrayList<String>();
        List<String> districts = new ArrayList<String>();
        String province = null;
        String city = null;
        InputStream input = null;
        try {
            input = getAssets().open("province_data.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "name");
                    if ("province".equals(parser.getName())) {
                        province = name;
                        provinces.add(name);
                        cities.clear();
                    } else if ("city".equals(parser.getName())) {
                        city = name;
                        cities.add(name);
                        districts.clear();
                    } else if ("district".equals(parser.getName())) {
                        districts.add(name);
                        // Zip codes are keyed by district name alone, so a district name that
                        // appears again replaces the earlier code; a missing zipcode attribute
                        // stores null.
                        mZipcodeDatasMap.put(name, parser.getAttributeValue(null, "zipcode"));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("city".equals(parser.getName())) {
                        // Example: a province P holding city C with districts D1 and D2 ends with
                        // C mapped to [D1, D2] here and P mapped to [C] at the province end tag.
                        mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
                    } else if ("province".equals(parser.getName())) {
                        mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse or read error stops the loop; whatever was collected before it stays in
            // the maps and is still used below.
            Log.e("city", "initProvinceDatas error", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        mProvinceDatas = provinces.toArray(new String[provinces.size()]);
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            // Each lookup is checked for null or empty, so a province without cities or a city
            // without districts leaves the later fields at their start values.
            String[] firstCities = mCitisDatasMap.get(mCurrentProviceName);
            if (firstCities != null && firstCities.length > 0) {
                mCurrentCityName = firstCities[0];
                String[] firstDistricts = mDistrictDatasMap.get(mCurrentCityName);
                if (firstDistricts != null && firstDistricts.length > 0) {
                    mCurrentDistrictName = firstDistricts[0];
                    mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
                }
            }
        }
    }
}
