/*
 * Shows an undecorated, screen-sized dialog over a captured image of the screen. The image is
 * halved in width, Gaussian-blurred, scaled back up and darkened. A light-grey band across the
 * middle holds a lost-connection image and an OK button. createDialog runs the whole sequence and
 * returns the dialog already visible. The background passes through blurImage, which uses
 * modifyImageWidth and getGaussianBlurFilter, and then through darkenImage. The OK button disposes
 * the same dialog field that createDialog shows.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.resources.Resources;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Device disconnected dialog, shown over a blurred and darkened
 * capture of the screen.
 *
 */
class DeviceDisconnectingDialog {
    private static final Logger LOGGER = Logger.getLogger(DeviceDisconnectingDialog.class.getName());
    private BufferedImage background;
    private final JDialog dialog = new JDialog();

    JDialog createDialog() {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        // The grey band spans the full screen width and is 255 pixels tall, with the image row
        // stacked above the button row.
        contentPane.setPreferredSize(new Dimension(getScreenDimensions().width, 255));

        JPanel jp1 = new JPanel();
        jp1.setLayout(new FlowLayout());
        jp1.setBackground(new Color(229, 229, 229));
        ImageIcon icon = new ImageIcon(Resources.class.getResource("Lost-Connection-2.gif"));
        jp1.add(new JLabel(icon));

        contentPane.add(jp1);

        JPanel jp2 = new JPanel();
        jp2.setLayout(new FlowLayout());
        jp2.setBackground(new Color(229, 229, 229));
        JButton okButton = new JButton();
        okButton.setBorderPainted(false);
        okButton.setContentAreaFilled(false);
        okButton.setFocusPainted(false);
        okButton.setPreferredSize(new Dimension(99, 43));
        ImageIcon okIcon = new ImageIcon(Resources.class.getResource("ok-btn.gif"));
        ImageIcon okHoverIcon = new ImageIcon(Resources.class.getResource("ok-btn-hover.gif"));
        okButton.setIcon(okIcon);
        okButton.setRolloverIcon(okHoverIcon);
        okButton.addActionListener(event -> dialog.dispose());
        jp2.add(okButton);
        contentPane.add(jp2);

        // A GridBagLayout with one child and no constraints centres that child, which places the
        // band in the middle of the screen.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        panel.add(contentPane);
        dialog.setUndecorated(true);

        // Take a pic of the screen & darken it & blur it:
        try {
            // The capture runs before the dialog is shown, so it holds the screen as it looked
            // without the dialog.
            Robot robot = new Robot();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            background = robot.createScreenCapture(
                    new Rectangle(0, 0, (int) dim.getWidth(), (int) dim.getHeight()));
        } catch (AWTException ex) {
            LOGGER.log(Level.WARNING, "Problem getting screenshot to blur.", ex);
        } catch (HeadlessException ex) {
            LOGGER.log(Level.WARNING, "Running headlessly.", ex);
        }
        // Reached after either failure above has been logged. A new TYPE_INT_RGB image starts all
        // black, so the background stays plain black after blurring and darkening.
        if (background == null) {
            // no capture to blur: darken a blank screen instead
            background = new BufferedImage(getScreenDimensions().width, getScreenDimensions().height, BufferedImage.TYPE_INT_RGB);
        }
        BufferedImage backgroundBlurred = darkenImage(blurImage(background));

        ImageIcon backgroundIcon = new ImageIcon(backgroundBlurred);
        JLabel iconLabel = new JLabel();
        iconLabel.setLayout(new BorderLayout());
        iconLabel.setIcon(backgroundIcon);
        // The background label becomes the content pane, and its BorderLayout lets the centred
        // panel added later be laid out over the image.
        dialog.setContentPane(iconLabel);

        dialog.pack();
        dialog.setSize(getScreenDimensions());
        dialog.add(panel);
        // The dialog is still modeless when it is shown, so setVisible returns at once and the
        // method returns the visible dialog. The modal flag is set only afterwards.
        dialog.setVisible(true);
        dialog.setModal(true);
        return dialog;
    }

    private Dimension getScreenDimensions() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    /**
     * Builds a one-dimensional Gaussian kernel of 2*radius+1 weights with sigma radius/3,
     * normalized to sum to 1, so the sigmaRoot divisor cancels out. For radius 2 the raw weights
     * for offsets 0, 1 and 2 are about 1, 0.325 and 0.011, which normalize to roughly 0.598, 0.194
     * and 0.007. A horizontal kernel is size by 1 and a vertical one is 1 by size. EDGE_NO_OP
     * copies pixels within radius of the border unchanged.
     */
    private ConvolveOp getGaussianBlurFilter(int radius,
                                             boolean horizontal) {
        if (radius < 1) {
            throw new IllegalArgumentException("The radius must be 1 or greater");
        }

        int size = radius * 2 + 1;
        float[] data = new float[size];

        float sigma = radius / 3.0f;
        float twoSigmaSquare = 2.0f * sigma * sigma;
        float sigmaRoot = (float) Math.sqrt(twoSigmaSquare * Math.PI);
        float total = 0.0f;

        for (int i = -radius; i <= radius; i++) {
            float distance = i * i;
            int index = i + radius;
            data[index] = (float) Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
            total += data[index];
        }

        for (int i = 0; i < data.length; i++) {
            if (total != 0) {
                data[i] /= total;
            }
        }

        Kernel kernel;
        if (horizontal) {
            kernel = new Kernel(size, 1, data);
        } else {
            kernel = new Kernel(1, size, data);
        }
        return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
    }

    /**
     * Integer division turns radius 5 into 2, so each pass uses a five-weight kernel. A horizontal
     * pass followed by a vertical pass acts as a 2D Gaussian, and running it at half width widens
     * its effect. An odd width comes back one pixel narrower: 1921 becomes 960 and then 1920.
     */
    private BufferedImage blurImage(BufferedImage image) {
        int radius = 5;
        // Resize to 1/2 width before blurring:
        image = modifyImageWidth(image, image.getWidth() / 2);
        image = getGaussianBlurFilter(radius / 2, true).filter(image, null);
        image = getGaussianBlurFilter(radius / 2, false).filter(image, null);
        // Restore to original width:
        image = modifyImageWidth(image, image.getWidth() * 2);
        return image;
    }

    /**
     * Resizes an image keeping its proportions.
     *
     */
    private BufferedImage modifyImageWidth(BufferedImage image, int targetWidth) {
        // The height follows the aspect ratio and is truncated, so halving 1920 by 1080 gives 960
        // by 540. The new image keeps the source's image type.
        int targetHeight = (int) (targetWidth / ((float) image.getWidth() / (float) image.getHeight()));
        BufferedImage modifiedImage = new BufferedImage(targetWidth, targetHeight, image.getType());
        Graphics2D g = modifiedImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, modifiedImage.getWidth(), modifiedImage.getHeight(), null);
        g.dispose();
        return modifiedImage;
    }

    private BufferedImage darkenImage(BufferedImage image) {
        // Scale colors for darker than usual:
        RescaleOp op = new RescaleOp(0.5f, 0f, null);
        image = op.filter(image, null);
        return image;
    }
}
