/*
 * Formats gram amounts as text in five weight units and parses such text back into whole grams.
 * Pounds and ounces use the exact international pound; rounding is half-up, done with
 * android.icu.math.BigDecimal or by String.format. Parsing trims the input, removes a leading
 * minus sign, picks a unit-specific parser, and negates the result at the end. Formatting and
 * parsing each round on their own, so a value sent through both can change by a gram.
 */
package com.fenvolix.hvacr.utils;

import android.icu.math.BigDecimal;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重量单位转换工具类 支持 kg、kg-g、lbs、oz、lbs-oz 五种单位
 */
public class WeightUnitUtil {

    // 单位常量
    public static final String WEIGHT_UNIT_KG = "kg";
    /**
     * Unit keys are matched exactly and case-sensitively by the switch statements below.
     */
    public static final String WEIGHT_UNIT_KG_G = "kg-g";
    public static final String WEIGHT_UNIT_LBS = "lbs";
    public static final String WEIGHT_UNIT_OZ = "oz";
    public static final String WEIGHT_UNIT_LBS_OZ = "lbs-oz";

    // 转换系数常量
    private static final double LB_TO_GRAM = 453.59237; // 1 lb = 453.59237 g
    /**
     * One ounce is a sixteenth of a pound.
     */
    private static final double OZ_TO_GRAM = LB_TO_GRAM / 16; // 1 oz = 28.349523125 g

    /**
     * 将重量值转换为指定单位的字符串 示例：1234.5 -> kg-g: "1kg 235g" -> lbs:
     * "2.72lbs" -> oz: "43.5oz" -> lbs-oz: "2lbs 11.5oz"
     */
    public static String convertWeight(double grams, String unit) {
        // Example for 1234.5 g: kg-g gives "1kg 235g" (1 whole kg, 234.5 rounds to 235). A null
        // unit makes the string switch throw NullPointerException.
        switch (unit) {
            case WEIGHT_UNIT_KG:
                return formatKg(grams);
            case WEIGHT_UNIT_KG_G:
                return formatKgG(grams);
            case WEIGHT_UNIT_LBS:
                return formatLbs(grams);
            case WEIGHT_UNIT_OZ:
                return formatOz(grams);
            case WEIGHT_UNIT_LBS_OZ:
                return formatLbsOz(grams);
            default:
                throw new IllegalArgumentException("未知单位: " + unit);
        }
    }

    public static String getMinWeight(String unit) {
        // "kg" and "kg-g" contain "g" and get "20g"; the pound and ounce units get 20 g in ounces,
        // 20 / 28.3495 = 0.705, shown as "0.7oz".
        if(unit.contains("g")) {
            return  "20g";
        }else {
            return formatOz(20);
        }
    }

    public static String getMaxWeight(int grams, String unit) {
        switch (unit) {
            case WEIGHT_UNIT_KG:
                // Integer division truncates, so 1500 g shows as "1kg".
                return (grams/1000) + "kg";
            case WEIGHT_UNIT_KG_G:
                return (grams/1000) + "kg";
            case WEIGHT_UNIT_LBS:
                return formatLbs(grams);
            case WEIGHT_UNIT_OZ:
                return formatOz(grams);
            case WEIGHT_UNIT_LBS_OZ:
                // lbs-oz shows decimal pounds here: 10000 g gives "22.05lbs".
                return formatLbs(grams);
            default:
                throw new IllegalArgumentException("未知单位: " + unit);
        }
    }

    /**
     * 格式化为千克 例：-1234g -> "-1.234kg"
     */
    private static String formatKg(double grams) {
        double kg = grams / 1000.0;
        // Three decimals keep gram resolution: −1234 g gives "-1.234kg".
        return String.format(Locale.US, "%.3fkg", kg); // 保留3位小数
    }

    /**
     * 格式化为千克-克 例：1234.5g -> "1kg 235g"(克数四舍五入，kg 表示整千克)
     */
    private static String formatKgG(double grams) {
        // 处理负数情况：先判断正负，取绝对值计算后，再加负号
        boolean isNegative = grams < 0;
        // Working on the absolute value keeps the int cast and the modulo on positive numbers; the
        // sign is added back as text.
        double absGrams = Math.abs(grams);

        // 1. 整千克：取绝对值的整数部分
        int kg = (int) (absGrams / 1000);
        // 2. 整数克：取绝对值除以1000的余数四舍五入
        int remainingG = (int) Math.round(absGrams % 1000);

        // 处理克数四舍五入后达到1000的情况（进位到千克）
        if (remainingG == 1000) {
            // Example: 1999.6 g gives 1 kg with 999.6 g, which rounds to 1000, so the result is
            // "2kg 0g".
            kg++;
            remainingG = 0;
        }

        // 拼接负号（如果是负数）
        String sign = isNegative ? "-" : "";
        return sign + kg + "kg " + remainingG + "g";
    }

    /**
     * 格式化为磅 例：1234.5g -> "2.72lbs"
     */
    private static String formatLbs(double grams) {
        double lbs = grams / LB_TO_GRAM;
        BigDecimal b = BigDecimal.valueOf(lbs);
        // Rounded half-up to two places first; the two-decimal format then prints that value
        // unchanged: 1234.5 g is 2.7216 lb, shown as "2.72lbs".
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.format(Locale.US, "%.2flbs", f1);
    }

    /**
     * 格式化为盎司 例：1234.5g -> "43.5oz"
     */
    private static String formatOz(double grams) {
        // Example: 1234.5 / 28.3495 = 43.546, shown as "43.5oz".
        double oz = grams / OZ_TO_GRAM;
        BigDecimal b = BigDecimal.valueOf(oz);
        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.format(Locale.US, "%.1foz", f1);
    }

    /**
     * 格式化为磅-盎司 例：1234.5g -> "2lbs 11.5oz"(盎司保留1位小数)
     */
    private static String formatLbsOz(double grams) {
        // 增加负数处理逻辑
        boolean isNegative = grams < 0;
        double absGrams = Math.abs(grams);

        // 转换为总盎司数（使用绝对值计算，保留原始精度）
        double totalOz = absGrams / OZ_TO_GRAM;
        // 1. 计算整磅数（向下取整）
        int lbs = (int) (totalOz / 16);

        // 2. 计算剩余盎司（保留1位小数）
        double remainingOz = totalOz % 16;
        BigDecimal b = BigDecimal.valueOf(remainingOz);
        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

        // 处理进位情况：如果剩余盎数四舍五入后达到16oz，进位到磅
        if (f1 >= 16) {
            // A remainder such as 15.96 oz rounds to 16.0, so it carries into one more pound with
            // 0.0 oz.
            lbs += 1;
            f1 -= 16;
        }

        // 添加负号前缀
        String sign = isNegative ? "-" : "";
        return sign + lbs + "lbs " + String.format(Locale.US, "%.1foz", f1);
    }

    /**
     * 将各种格式的重量字符串解析为克
     *
     * @param weightStr 重量字符串，格式根据 unit 参数而定
     * @param unit 单位类型：kg-g, lbs, oz, lbs-oz
     * @return 转换后的克数（四舍五入后）
     *
     *              <p>
     *              示例： parseToGrams("1kg 234g", "kg-g") -> 1234 parseToGrams("2.715lbs",
     *              "lbs") -> 1232 parseToGrams("43.6oz", "oz") -> 1236
     *              parseToGrams("2lbs 11.6oz", "lbs-oz") -> 1236
     */
    public static int parseToGrams(String weightStr, String unit) {
        // A null or blank string is rejected before anything else.
        if (weightStr == null || weightStr.trim().isEmpty()) {
            throw new IllegalArgumentException("重量字符串为空");
        }

        String cleanStr = weightStr.trim();

        boolean isNegative = false;
        if (cleanStr.startsWith("-")) {
            isNegative = true;
            // The sign must be removed here because every number pattern matches digits only;
            // trimming again lets "- 2lbs 3oz" parse.
            cleanStr = cleanStr.substring(1).trim();
        }

        int resultGrams;

        switch (unit) {
            case WEIGHT_UNIT_KG:
                // The number before "kg" is scaled to grams and rounded half-up: "2.5kg" gives
                // 2500.
                resultGrams = BigDecimal.valueOf(extractDouble(cleanStr, "kg") * 1000).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
                break;

            case WEIGHT_UNIT_KG_G:
                // 格式: "1kg 234g" 或 "1kg234g"
                resultGrams = parseKgG(cleanStr);
                break;

            case WEIGHT_UNIT_LBS:
                // 格式: "2.715lbs"
                resultGrams = parsePound(cleanStr);
                break;

            case WEIGHT_UNIT_OZ:
                // 格式: "43.6oz"
                resultGrams = parseOunce(cleanStr);
                break;

            case WEIGHT_UNIT_LBS_OZ:
                // 格式: "2lbs 11.6oz" 或 "2lbs11.6oz"
                resultGrams = parsePoundOunce(cleanStr);
                break;

            default:
                throw new IllegalArgumentException("未知单位: " + unit);
        }
        if (isNegative) {
            // Negation happens after the unit parser, so every unit accepts a leading minus sign.
            resultGrams = -resultGrams;
        }

        return resultGrams;
    }

    // ========== 私有解析方法 ==========

    /**
     * 解析千克-克格式字符串 格式: "1kg 234g" 或 "1kg234g"
     *
     * @param str 要解析的字符串，如 "1kg 234g"
     * @return 转换后的克数
     * @throws IllegalArgumentException 当字符串格式不正确时抛出
     */
    private static int parseKgG(String str) {
        // 使用正则表达式分别匹配 kg 和 g 的数值
        Pattern kgPattern = Pattern.compile("(\\d+\\.?\\d*)\\s*kg", Pattern.CASE_INSENSITIVE);
        // The lookahead stops the g pattern from matching when a word character follows the "g";
        // in "1kg 234g" the "k" keeps "1kg" from matching, so the match is "234g".
        Pattern gPattern = Pattern.compile("(\\d+\\.?\\d*)\\s*g(?!\\w)", Pattern.CASE_INSENSITIVE);

        Matcher kgMatcher = kgPattern.matcher(str);
        Matcher gMatcher = gPattern.matcher(str);

        // 同时存在 kg 和 g 才为合法格式
        if (kgMatcher.find() && gMatcher.find()) {
            // 提取匹配到的数值并转换为整数
            int kg = Integer.parseInt(kgMatcher.group(1));
            int g = Integer.parseInt(gMatcher.group(1));
            // 计算总克数：1kg = 1000g
            return kg * 1000 + g;
        } else {
            // 格式错误，抛出异常提示
            throw new IllegalArgumentException("kg-g 格式必须同时包含 kg 和 g 两部分: " + str);
        }
    }

    private static int parsePound(String str) {
        // Example: "2.715lbs" gives 2.715 × 453.59237 = 1231.50, which rounds to 1232.
        return BigDecimal.valueOf(extractDouble(str, "lbs") * LB_TO_GRAM).setScale(0,
                BigDecimal.ROUND_HALF_UP).intValue();
    }

    private static int parseOunce(String str) {
        // Example: "43.6oz" gives 43.6 × 28.3495 = 1236.04, which rounds to 1236.
        return BigDecimal.valueOf(extractDouble(str, "oz") * OZ_TO_GRAM).setScale(0,
                BigDecimal.ROUND_HALF_UP).intValue();
    }

    private static int parsePoundOunce(String str) {
        // 提取 lbs 和 oz 部分
        Pattern lbsPattern = Pattern.compile("(\\d+\\.?\\d*)\\s*lbs", Pattern.CASE_INSENSITIVE);
        Pattern ozPattern = Pattern.compile("(\\d+\\.?\\d*)\\s*oz", Pattern.CASE_INSENSITIVE);

        Matcher lbsMatcher = lbsPattern.matcher(str);
        Matcher ozMatcher = ozPattern.matcher(str);

        if (lbsMatcher.find() && ozMatcher.find()) {
            // Pounds must be whole, while ounces may have decimals: "2lbs 11.6oz" gives 907.18 +
            // 328.85 = 1236.04, which rounds to 1236.
            int lbs = Integer.parseInt(lbsMatcher.group(1));
            double oz = Double.parseDouble(ozMatcher.group(1));
            return BigDecimal.valueOf(lbs * LB_TO_GRAM + oz * OZ_TO_GRAM).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
        } else {
            throw new IllegalArgumentException("lbs-oz 格式必须同时包含 lbs 和 oz 两部分: " + str);
        }
    }

    private static double extractDouble(String str, String unitSuffix) {
        // 提取数字部分
        Pattern pattern = Pattern.compile("(\\d+\\.?\\d*)\\s*" + unitSuffix, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1));
        }

        throw new IllegalArgumentException("无法解析 " + unitSuffix + " 格式: " + str);
    }


    /**
     * 测试方法
     */
    public static void main(String[] args) {
        // 基本转换
        System.out.println(convertWeight(1234.5, WEIGHT_UNIT_KG_G));
        // Prints "2.72lbs", "43.5oz" and "2lbs 11.5oz" for the same 1234.5 g.
        System.out.println(convertWeight(1234.5, WEIGHT_UNIT_LBS));
        System.out.println(convertWeight(1234.5, WEIGHT_UNIT_OZ));
        System.out.println(convertWeight(1234.5, WEIGHT_UNIT_LBS_OZ));

        // 边界情况
        System.out.println(convertWeight(0, WEIGHT_UNIT_KG_G));
        System.out.println(convertWeight(0, WEIGHT_UNIT_LBS_OZ));

        // 反向转换
        System.out.println(parseToGrams("2lbs 11.54oz", WEIGHT_UNIT_LBS_OZ)); // 1234
        // 907.18 + 327.15 = 1234.34 g, which rounds to 1234.
        System.out.println(parseToGrams("0lbs 0.00oz", WEIGHT_UNIT_LBS_OZ)); // 0
        System.out.println(parseToGrams("1kg 235g", WEIGHT_UNIT_KG_G)); // 1235

        // 错误处理
        try {
            // The oz part is missing, so parsePoundOunce throws, and the catch below prints the
            // message.
            parseToGrams("2lbs", WEIGHT_UNIT_LBS_OZ);
        } catch (IllegalArgumentException e) {
            System.out.println("正确捕获: " + e.getMessage());
        }
    }
}
