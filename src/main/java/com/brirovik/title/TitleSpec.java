package com.brirovik.title;

/**
 * 头衔规范
 *
 * 字段说明：
 * - title：头衔显示内容（文本）
 * - mode：SINGLE 单色；PALETTE 颜色调色板（循环应用）
 * - colors：颜色数组，使用 RGB 整型（0xRRGGBB）
 */
public record TitleSpec(String title, Mode mode, int[] colors) {
    /**
     * 头衔子模式：单个或调色板循环
     */
    public enum Mode { SINGLE, PALETTE }
}
