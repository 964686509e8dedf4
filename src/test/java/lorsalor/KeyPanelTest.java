/*
 * Tests KeyPanel's five-place code display. Each digit shows as X, correction removes the last one
 * and does nothing on an empty display, and digits past the fifth are not shown. The keys also
 * keep their 45-pixel grid after layout.
 */
package lorsalor;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class KeyPanelTest {

	@Test
	public void digitsShowAsXAndCorrectionRemovesTheLast() {
		KeyPanel k = new KeyPanel();
		k.doLayout();
		assertEquals(new Rectangle(47, 47, 45, 45), k.btn2.getBounds()); // the keys keep their grid
		k.btnCorrection.doClick();
		// Correction on an empty display leaves all five places as dashes.
		assertEquals("-----", k.lblBottom.getText());
		k.btn3.doClick();
		k.btn7.doClick();
		assertEquals("XX---", k.lblBottom.getText());
		k.btnCorrection.doClick();
		assertEquals("X----", k.lblBottom.getText());
		// Six digits in all have been entered, but the display stops at five places.
		for (int i = 0; i < 5; i++)
			k.btn0.doClick();
		assertEquals("XXXXX", k.lblBottom.getText());
		k.btnCorrection.doClick();
		assertEquals("XXXX-", k.lblBottom.getText());
	}
}
