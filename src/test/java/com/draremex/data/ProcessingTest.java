/*
 * Feeds Processing.parser hand-built replies in which each named block is wrapped in
 * <name>...</name>, each row starts with <br> and cells are separated by |. The tests check the
 * grid it returns and parser_check, which tells whether a complete block is present. The rating
 * block is the one case that drops empty cells.
 */
package com.draremex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Processing.parser on the row and column edge cases of the reply format. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

    private final Processing prc = new Processing();

    @Test
    public void rowsSplitOnBrAndColumnsKeepEmptyCellsIncludingTrailingOnes() {
        // "101||Lenina 1|" keeps its empty second and trailing fourth cells. The final <br><br>
        // produces the empty rows that are dropped.
        String reply = "<s><br>ok</s><order><br>101||Lenina 1|<br>102|+|Mira 5|x<br><br></order>";
        String[][] rows = prc.parser("order", reply);
        assertEquals(2, rows.length); // trailing empty rows are dropped
        assertArrayEquals(new String[]{"101", "", "Lenina 1", ""}, rows[0]);
        assertArrayEquals(new String[]{"102", "+", "Mira 5", "x"}, rows[1]);
    }

    @Test
    public void blockNamesDoNotMatchLongerTagsAndTheFirstBlockWins() {
        String reply = "<s><br>ok</s><pr_order><br>201|a</pr_order><my_order><br>301|b</my_order>"
                + "<order><br>101|c</order><order><br>999|d</order>";
        // <order> does not match inside <pr_order> or <my_order>, and the second <order> block is
        // ignored, so there is one row.
        assertEquals("101", prc.parser("order", reply)[0][0]);
        assertEquals(1, prc.parser("order", reply).length);
        assertEquals("201", prc.parser("pr_order", reply)[0][0]);
        assertEquals("301", prc.parser("my_order", reply)[0][0]);
    }

    @Test
    public void missingBlockOrReplyGivesNullAndAnEmptyBlockGivesOneEmptyCell() {
        assertNull(prc.parser("order", null));
        assertNull(prc.parser("order", "<s><br>ok</s>"));
        // An opening tag without its closing tag gives null, and parser_check gives false for it.
        assertNull(prc.parser("order", "<s><br>ok</s><order><br>101")); // no closing tag
        // An empty block gives one row holding one empty cell, not an empty array.
        assertArrayEquals(new String[][]{{""}}, prc.parser("order", "<order><br></order>"));
        assertFalse(prc.parser_check("order", null));
        assertFalse(prc.parser_check("order", "<order><br>1"));
        assertTrue(prc.parser_check("order", "<order><br>1</order>"));
    }

    @Test
    public void ratingDropsEveryEmptyCellEvenSideBySide() {
        String reply = "<rating><br>4.8||96|||Politeness;4.9||<br>|||</rating>";
        String[][] rating = prc.parser("rating", reply);
        // "4.8||96|||Politeness;4.9||" keeps its three non-empty cells, and "|||" leaves a row of
        // length zero.
        assertArrayEquals(new String[]{"4.8", "96", "Politeness;4.9"}, rating[0]);
        assertEquals(0, rating[1].length);
        // Other blocks keep the same empty cells.
        assertEquals(8, prc.parser("order", reply.replace("rating", "order"))[0].length);
    }
}
