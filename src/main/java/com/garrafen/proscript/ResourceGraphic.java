/*
 * Keeps a graphic resource both as a BufferedImage and as encoded bytes, and setting either one
 * rebuilds the other through ImageIO. The public image constructor first reduces the picture to a
 * 1-bit image, then BMP-encodes it; the private byte constructor and setData decode whatever bytes
 * they get. Failures while decoding or encoding are logged, not thrown, so the derived field is
 * then left null or as it was.
 */
package com.garrafen.proscript;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ResourceGraphic extends Resource {

    private static final Logger LOGGER =
            Logger.getLogger(ResourceGraphic.class.getName());
    
    /**
     * Mirrors data; either may be null after a failed conversion.
     */
    private BufferedImage graphic;
    private byte[] data;

    public ResourceGraphic() {
    }

    private ResourceGraphic(int resourceNum, byte[] graphicBytes) {
        super(resourceNum);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(graphicBytes);
        try {
            // ImageIO.read returns null when no registered reader recognises the bytes, so graphic
            // can be null without any exception.
            this.graphic = ImageIO.read(bais);
        } catch (IOException ex) {
            Logger.getLogger(ResourceGraphic.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The raw bytes are kept as given even if decoding failed.
        this.data = graphicBytes;
    }
    
    public ResourceGraphic(int resourceNumber, BufferedImage image) {
        super(resourceNumber);
        
        //Convert to a 1-bit binary image
        if (image.getType() == BufferedImage.TYPE_BYTE_BINARY) {
            this.graphic = image;
        } else {
            // Drawing into a TYPE_BYTE_BINARY image makes Java2D map every pixel to one of two
            // levels.
            BufferedImage binaryImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = binaryImage.createGraphics();
            g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
            g.dispose();
            this.graphic = binaryImage;
        }
        
        //keep a byte array representation of the BMP data
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            // If this throws, data stays null while graphic already holds the image.
            ImageIO.write(this.graphic, "BMP", baos);
            baos.flush();
            this.data = baos.toByteArray();
            baos.close();
        }catch (IOException e) {
            LOGGER.log(Level.WARNING, "Problem reading image.", e);
        }

    }

    @Override
    public String toString() {
        String superString = super.toString();

        StringBuilder builder = new StringBuilder();
        builder.append(superString);
        builder.append("         Graphic: \n");
        //get the data from the image
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            // Encodes the current graphic rather than printing data; a null graphic makes
            // ImageIO.write throw IllegalArgumentException, which the catch below handles.
            ImageIO.write(graphic, "BMP", baos);
            byte[] graphicBytes = baos.toByteArray();
            builder.append("           graphic: ").append(Arrays.toString(graphicBytes)).append("\n");
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.log(Level.WARNING, "Problem writing image to byte array.", e);
            builder.append("           graphic: INVALID BYTE DATA\n");
        }

        return builder.toString();
    }

    /**
     * @return the graphic
     */
    public BufferedImage getGraphic() {
        return graphic;
    }

    /**
     * @param graphic the graphic to set
     */
    public void setGraphic(BufferedImage graphic) {
        // Unlike the constructor, no 1-bit conversion happens here; the image is stored and
        // encoded as given, and if encoding throws, data keeps its earlier bytes.
        this.graphic = graphic;
        
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ImageIO.write(this.graphic, "BMP", baos);
            baos.flush();
            this.data = baos.toByteArray();
            baos.close();
        }catch (IOException e) {
            Logger.getLogger(ResourceGraphic.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * @return the BMP data of the graphic
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @param data the BMP data of the graphic to set
     */
    public void setData(byte[] data) {
        this.data = data;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // As in the private constructor, this is null when no reader matches the bytes.
            graphic = ImageIO.read(bais);
        } catch (IOException ex) {
            // no image can be read from these bytes
            graphic = null;
            Logger.getLogger(ResourceGraphic.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
