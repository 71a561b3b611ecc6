/*
 * Draws a JButton as a rounded rectangle with its own fill and outline, and limits mouse hits to
 * that rounded shape.
 */
package com.garrafen.signandsave;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class RoundedButton extends JButton {
	private int radius = 0;
	private Color borderColor = Color.lightGray;
	/**
	 * Hit-test shape, built lazily in contains and rebuilt when the bounds comparison differs.
	 */
	Shape shape;

	public RoundedButton(String text, int radius) {
		this(text, radius, Color.darkGray);
	}
	
	public RoundedButton(String text, int radius, Color borderColor) {
		super(text);

		this.radius = radius;
		
		setBorderColor(borderColor);
		
		this.setFocusable(false);
		// With the content area unfilled, paintComponent draws the rounded background itself
		// before the label.
		this.setContentAreaFilled(false);
	}

	protected void paintComponent(Graphics g) {
		
		// While the button is armed (pressed), it is filled gray instead of with its background
		// color.
		if (getModel().isArmed()) {
			g.setColor(Color.gray);
		} 
		else {
			g.setColor(getBackground());
		}
		// Width and height are reduced by 1 so the shape's right and bottom edges fall inside the
		// component.
		g.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, radius, radius);
		super.paintComponent(g);
	}

	protected void paintBorder(Graphics g) {
		g.setColor(borderColor);
		g.drawRoundRect(0, 0, getSize().width - 1, getSize().height - 1, radius, radius);
	}

	protected void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}
	
	public boolean contains(int x, int y) {
        if (shape == null || !shape.getBounds().equals(getBounds())) {
            shape = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), radius, radius);
        }
        return shape.contains(x, y);
    }
}
