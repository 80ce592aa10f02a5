package com.bellavel.user.filtro;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field content that takes only digits, up to a maximum length.
 */
public class DocumentNumber extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int longitudMaxima;

    public DocumentNumber(int longitudMaxima) {
        this.longitudMaxima = longitudMaxima;
    }

    /**
     * Text with anything but digits, or that would pass the maximum length, is dropped whole.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null || !str.chars().allMatch(Character::isDigit) || getLength() + str.length() > longitudMaxima) {
            return;
        }
        super.insertString(offs, str, a);
    }

}
