/*
 * Checks pinyin search over Chinese enchantment names. A query matches either as a prefix of the
 * full pinyin or by the initials of the characters.
 */
package cn.fenrino.mafishaimod.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PinyinHelperTest {
    @Test
    void enchantmentNamesAreFoundByFullPinyinAndInitials() {
        assertTrue(PinyinHelper.matches("火焰附加", "huoyan"));
        assertTrue(PinyinHelper.matches("火焰附加", "hyfj"));
        // In this name 重 is matched by its chong reading, and the zhong reading is refused below.
        assertTrue(PinyinHelper.matches("多重射击", "duochong"));
        assertTrue(PinyinHelper.matches("多重射击", "dcsj"));
        assertTrue(PinyinHelper.matches("重定向", "chongding"));
        assertTrue(PinyinHelper.matches("穿刺", "chuanci"));
        assertTrue(PinyinHelper.matches("穿刺", "cc"));
        assertTrue(PinyinHelper.matches("伤害", "shanghai"));
    }

    @Test
    void queryMatchingNothingIsRefused() {
        // Neither query is a prefix of the full pinyin or of the initials of its name.
        assertFalse(PinyinHelper.matches("火焰附加", "zzq"));
        assertFalse(PinyinHelper.matches("多重射击", "zhong"));
    }
}
