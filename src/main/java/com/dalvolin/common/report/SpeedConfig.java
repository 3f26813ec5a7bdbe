/*
 * Holds acceleration request parameters and converts them to and from a comma-separated string of
 * six integers: startTime, duration, an unused slot, mode, reserved1 and reserved2. toConfigString
 * always writes 0 in the unused slot and parse never reads it, so a round trip keeps every field.
 * Missing or unparsable positions fall back to start 0, duration 900, the default mode and zero
 * reserved values.
 */
package com.dalvolin.common.report;

/**
 * 控制加速请求的一些参数
 */
public class SpeedConfig
{

    /**
     * 开始加速时间
     */
    public final int startTime;

    /**
     * 加速会话时长
     */
    public final int duration;
    public final Mode mode;
    public final int reserved1;
    public final int reserved2;

    /**
     * 默认配置
     */
    public static final SpeedConfig DEFAULT_CONFIG = SpeedConfig.create(Mode.DEFAULT);

    /**
     * 加速模式
     */
    public enum Mode
    {
        DEFAULT(0),
        IVTIME(1),
        ZTE(2),
        HUAWEI(3),
        IVTIME_REDIRECT(4);

        public final int value;

        Mode(int value)
        {
            this.value = value;
        }

        /**
         * Searches the constants in order; any unknown value, such as 7 or -1, maps to DEFAULT
         * instead of failing.
         */
        public static Mode fromValue(int value)
        {
            for (Mode mode : Mode.values()) {
                if (value == mode.value) {
                    return mode;
                }
            }
            return Mode.DEFAULT;
        }

    }

    public SpeedConfig(int startTime, int duration,
                       Mode mode, int reserved1, int reserved2)
    {
        this.startTime = startTime;
        this.duration = duration;
        this.mode = mode;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
    }

    /**
     * 建造一个SpeedConfig对象
     *
     * @param mode 加速模式
     * @return 一个SpeedConfig对象
     */
    public static SpeedConfig create(Mode mode)
    {
        return new SpeedConfig(0, 900, mode, 0, 0);
    }

    public static SpeedConfig parse(String value)
    {
        // Example: "5,600,9,1" gives items [5,600,9,1], so startTime is 5, duration 600 and mode
        // the constant with value 1, while reserved1 and reserved2 default to 0 because indexes 4
        // and 5 are absent; index 2 is read by no call.
        Integer[] items = splitInts(value);
        if (items == null) {
            return DEFAULT_CONFIG;
        }
        return new SpeedConfig(
                getIntOrDefault(items, 0, 0),
                getIntOrDefault(items, 1, 900),
                Mode.fromValue(getIntOrDefault(items, 3, Mode.DEFAULT.value)),
                getIntOrDefault(items, 4, 0),
                getIntOrDefault(items, 5, 0)
                );
    }

    private static int getIntOrDefault(Integer[] items, int index, int def)
    {
        if (items == null || items.length <= index) {
            return def;
        }
        Integer x = items[index];
        // A null entry, from text that did not parse as an integer, takes the default just like a
        // missing index.
        return x == null ? def : x;
    }

    /**
     * 拆分字符串，得到整数数组
     * @param text 以半角逗号分隔的数字串
     * @return 整数数组
     * @note 对于解析不了的数字，其结果为null，而不是0
     */
    static Integer[] splitInts(String text)
    {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // String.split drops trailing empty strings, so "1,2," yields two items, while "1,,2"
        // keeps an empty middle item that fails to parse and becomes null.
        String[] arr = text.split(",");
        Integer[] result = new Integer[arr.length];
        for (int i = 0, n = arr.length; i < n; ++i) {
            Integer x;
            try {
                x = Integer.parseInt(arr[i].trim());
            } catch (NumberFormatException e) {
                x = null;
            }
            result[i] = x;
        }
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof SpeedConfig)) {
            return false;
        }
        SpeedConfig data = (SpeedConfig)o;
        // All five fields take part; mode is compared by identity, which is sound for enum
        // constants.
        return this.startTime == data.startTime
                && this.duration == data.duration
                && this.mode == data.mode
                && this.reserved1 == data.reserved1
                && this.reserved2 == data.reserved2;
    }

    @Override
    public String toString()
    {
        return toConfigString();
    }

    public String toConfigString()
    {
        StringBuilder builder = new StringBuilder(64);
        builder.append(this.startTime).append(',')
                .append(this.duration).append(',')
                .append(0).append(',')
                .append(this.mode.value).append(',')
                .append(this.reserved1).append(',')
                .append(this.reserved2);
        return builder.toString();
    }

}
