/*
 * Turns the fixed province:city strings into an ordered map once, on first use, and hands out
 * copies of its keys and city lists.
 */
package com.rallerel.mglive.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省份与城市(资料页的地区选择)
 */
public class ConstantUtil {
    /**
     * Each entry is a province, a colon, then its cities separated by commas; the 河北 entry, for
     * example, yields four cities.
     */
    private static final String[] AREAS = {
            "北京:北京", "天津:天津", "上海:上海", "重庆:重庆",
            "河北:石家庄,唐山,保定,邯郸", "山西:太原,大同,运城", "内蒙古:呼和浩特,包头,赤峰",
            "辽宁:沈阳,大连,鞍山", "吉林:长春,吉林,四平", "黑龙江:哈尔滨,齐齐哈尔,大庆",
            "江苏:南京,苏州,无锡,常州", "浙江:杭州,宁波,温州,绍兴", "安徽:合肥,芜湖,蚌埠",
            "福建:福州,厦门,泉州", "江西:南昌,九江,赣州", "山东:济南,青岛,烟台,潍坊",
            "河南:郑州,洛阳,开封", "湖北:武汉,宜昌,襄阳", "湖南:长沙,株洲,湘潭,岳阳",
            "广东:广州,深圳,珠海,东莞,佛山", "广西:南宁,柳州,桂林", "海南:海口,三亚",
            "四川:成都,绵阳,德阳", "贵州:贵阳,遵义", "云南:昆明,大理,丽江",
            "西藏:拉萨", "陕西:西安,宝鸡,咸阳", "甘肃:兰州,天水", "青海:西宁",
            "宁夏:银川", "新疆:乌鲁木齐,克拉玛依", "香港:香港", "澳门:澳门", "台湾:台北,高雄"
    };

    private static Map<String, List<String>> sAreas;

    private static synchronized Map<String, List<String>> areas() {
        if (sAreas == null) {
            // A LinkedHashMap keeps the array's order, so provinces come back as listed, starting
            // with 北京.
            sAreas = new LinkedHashMap<>();
            for (String area : AREAS) {
                String[] pc = area.split(":");
                // Each city list is a separate ArrayList, built once and shared by later calls.
                sAreas.put(pc[0], new ArrayList<>(Arrays.asList(pc[1].split(","))));
            }
        }
        return sAreas;
    }

    public static List<String> getProVinces() {
        // Returns a new list on each call, so callers may change it without touching the shared
        // map.
        return new ArrayList<>(areas().keySet());
    }

    /** 某省的城市，未知的省份为空列表 */
    public static List<String> getCitys(String province) {
        List<String> citys = areas().get(province);
        // Known provinces also get a copy, so editing the result leaves the map as it was.
        return citys == null ? new ArrayList<String>() : new ArrayList<>(citys);
    }
}
