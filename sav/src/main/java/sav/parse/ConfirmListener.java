/*
 * Button handler that hides the prompt dialog and stores its typed text as the dialog's count.
 */
package sav.parse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {
	private final PromptDialog owner;
	ConfirmListener(PromptDialog owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		owner.setVisible(false);
		try {
			// Non-numeric text is ignored, so count keeps its earlier value.
			owner.count = Integer.parseInt(owner.input.getText());
		} catch (NumberFormatException ignored) {
		}
	}
}
