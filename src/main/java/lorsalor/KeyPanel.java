/*
 * A 186-px-wide keypad panel for entering a five-digit code. A digit button writes its digit into
 * the first '-' of mCode, while the bottom display shows an X in the same place, so the digits
 * stay hidden. The correction button turns the last filled place back into '-' in both strings.
 * Only the digit buttons and the correction button get listeners here. Both strings must stay five
 * characters long and in step.
 */
package lorsalor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class KeyPanel extends JPanel
{// Voer uw geheime code in
	/**
	 * Each '-' is an empty place, filled from the left. The display label starts with the same
	 * five dashes.
	 */
	private String mCode = "-----";
	TLabel lblTop = new TLabel(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardTopDisplay.gif")), 
			"Voer uw geheime code in", new Font("Arial", Font.BOLD, 13), 29);
	TLabel lblBottom;
	
	JButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
	JButton btnSter, btnHekje, btnBlank, btnCorrection, btnExit, btnConfirm;
			
	public KeyPanel()
	{
		setLayout(null);
		//Set bounds aan de knoppen
		lblTop.setBounds(0, 0, 186, 45);
		add(lblTop);

		// Buttons sit on a 47-px grid, a 45-px button plus a 2-px gap. Rows start at y=47 below
		// the top label, and the fourth column is at x=141.
		btn1 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonOne.gif")));
		btn1.setBounds(0, 47, 45, 45);
		btn1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(1);}
		});
		add(btn1);
		
		btn2 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonTwo.gif")));
		btn2.setBounds(47, 47, 45, 45);
		btn2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(2);}
		});
		add(btn2);
		
		btn3 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonThree.gif")));
		btn3.setBounds(94, 47, 45, 45);
		btn3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(3);}
		});
		add(btn3);
		
		btn4 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonFour.gif")));
		btn4.setBounds(0, 94, 45, 45);
		btn4.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(4);}
		});
		add(btn4);
		
		btn5 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonFive.gif")));
		btn5.setBounds(47, 94, 45, 45);
		btn5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(5);}
		});
		add(btn5);
		
		btn6 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonSix.gif")));
		btn6.setBounds(94, 94, 45, 45);
		btn6.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(6);}
		});
		add(btn6);
		
		btn7 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonSeven.gif")));
		btn7.setBounds(0, 141, 45, 45);
		btn7.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(7);}
		});
		add(btn7);
		
		btn8 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonEight.gif")));
		btn8.setBounds(47, 141, 45, 45);
		btn8.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(8);}
		});
		add(btn8);
		
		btn9 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonNine.gif")));
		btn9.setBounds(94, 141, 45, 45);
		btn9.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(9);}
		});
		add(btn9);
		
		btnSter = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonOne.gif")));
		btnSter.setBounds(0, 188, 45, 45);
		add(btnSter);
		
		btn0 = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonZero.gif")));
		btn0.setBounds(47, 188, 45, 45);
		btn0.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnNumber_Clicked(0);}
		});
		add(btn0);
		
		btnHekje = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonCross.gif")));
		btnHekje.setBounds(94, 188, 45, 45);
		add(btnHekje);
		
		btnBlank = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonBlank.gif")));
		btnBlank.setBounds(141, 47, 45, 45);
		add(btnBlank);
		
		btnCorrection = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonCorrection.gif")));
		btnCorrection.setBounds(141, 94, 45, 45);
		btnCorrection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){btnCorrection_Clicked();}
		});
		add(btnCorrection);
		
		btnExit = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonCorrection.gif")));
		btnExit.setBounds(141, 141, 45, 45);
		add(btnExit);
		
		btnConfirm = new JButton(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardButtonCorrection.gif")));
		btnConfirm.setBounds(141, 188, 45, 45);
		add(btnConfirm);
		
		lblBottom = new TLabel(new ImageIcon(KeyPanel.class.getResource("/Images/KeyboardBottomDisplay.gif")), 
				"-----", new Font("Arial", Font.BOLD, 13), 29);
		lblBottom.setBounds(0, 235, 186, 45);
		add(lblBottom);
	}
	
	/**
	 * Starting from "-----", pressing 4 gives mCode "4----" and the display "X----". When no '-'
	 * is left, replaceFirst changes nothing, so extra digits are ignored.
	 */
	private void btnNumber_Clicked(int index)
	{
		String text = lblBottom.getText();
		text = text.replaceFirst("-", "X");
		mCode = mCode.replaceFirst("-", index + "");
		
		lblBottom.setText(text);
	}
	
	private void btnCorrection_Clicked()
	{
		String text = lblBottom.getText();
		int loc = text.indexOf("-");
		// loc is the first empty place. 0 means nothing has been entered yet, so there is nothing
		// to remove.
		if(loc == 0) return;
		
		// Laatste sterretje verwijderen
		char temp[] = text.toCharArray();
		char code[] = mCode.toCharArray();
		
		// -1 means all five places are filled, so the last one, index 4, is cleared.
		if(loc == -1)
		{
			temp[4] = '-';
			code[4] = '-';
		}
		else
		{
			// Otherwise the place just before the first dash is cleared. For example, "XX---" has
			// loc 2, so index 1 is cleared, giving "X----".
			temp[loc - 1] = '-';
			code[loc - 1] = '-';
		}
		
		text = "";
		mCode = "";
		
		// Both strings are rebuilt from their arrays over the display's length, which relies on
		// mCode having the same five characters.
		for(int i = 0; i < temp.length; i++) {
			text += temp[i];
			mCode += code[i];
		}
		
		lblBottom.setText(text);
	}
}
