/*
 * Image helpers built on ImageIO and Java2D: they decode bytes, scale them to fit a bounding box
 * while keeping the aspect ratio, or rotate them, then re-encode the result as JPEG inside an
 * ImageDescriptor with the new width and height. The File overloads read bytes through FileUtils
 * and delegate or wrap them; loadImage stores the raw bytes without decoding. getResizedDimensions
 * holds the sizing arithmetic used by the byte-array resize. Every decode and encode failure
 * reaches the caller as a RuntimeException, and streams and images are released in finally blocks.
 */
package org.zensaria.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.zensaria.library.local.metadata.ImageDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {
    private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * Decodes the bytes, computes the fitting size, draws a scaled copy with bicubic interpolation
     * and encodes it as JPEG; images already within both limits keep their size but are still
     * re-encoded.
     */
    public static ImageDescriptor resizeImageAsJPG(byte[] pImageData, int pMaxWidth, int pMaxHeight) {
        ByteArrayInputStream in = null;
        BufferedImage img = null, bufferedResizedImage = null;
        ByteArrayOutputStream encoderOutputStream = null;
        byte[] resizedImageByteArray = null;

        log.debug(String.format("Starting image resize, size = %s bytes", pImageData.length));
        in = new ByteArrayInputStream(pImageData);
        try {
            img = ImageIO.read(in);

            Dimension newImageDimension = getResizedDimensions(img.getWidth(), img.getHeight(), pMaxWidth, pMaxHeight);
            int width = (int) newImageDimension.getWidth(), height = (int) newImageDimension.getHeight();

            // The target is an RGB buffer with no alpha channel, so drawing into it both scales
            // the image and gives the JPEG writer an opaque image.
            bufferedResizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = bufferedResizedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.drawImage(img, 0, 0, width, height, null);
            g2d.dispose();

            encoderOutputStream = new ByteArrayOutputStream();
            // ImageIO.write returns false when no writer accepts the image and format, which is
            // turned into an exception instead of returning empty bytes.
            boolean result = ImageIO.write(bufferedResizedImage, "jpg", encoderOutputStream);
            if (!result) {
                throw new RuntimeException("Error writing JPEG image");
            }

            resizedImageByteArray = encoderOutputStream.toByteArray();

            ImageDescriptor container = new ImageDescriptor(Integer.valueOf(width), Integer.valueOf(height), resizedImageByteArray);
            log.debug(String.format("Returning resized image, size = %s bytes", resizedImageByteArray.length));
            return container;
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(String.format("Error reading image for resizing. Message: %s", e.getMessage()));
        } catch (IOException e) {
            throw new RuntimeException(String.format("Error reading image for resizing. Message: %s", e.getMessage()));
        } finally {
            // Runs on success and failure alike, closing both streams and flushing the two images
            // to release their cached pixel resources.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(encoderOutputStream);
            flushBufferedImage(img);
            flushBufferedImage(bufferedResizedImage);
            img = null;
            bufferedResizedImage = null;

            encoderOutputStream = null;
        }
    }

    /**
     * Returns image resized to fit the defined pMaxWidth and pMaxHeight while keeping aspect ratio
     */
    public static ImageDescriptor resizeImageAsJPG(File imageFile, int pMaxWidth, int pMaxHeight) {
        byte[] imageBytes = null;
        try {
            // Reads the whole file into memory before delegating, so an unreadable file surfaces
            // as a RuntimeException wrapping the IOException.
            imageBytes = FileUtils.readFileBytes(imageFile);

            return resizeImageAsJPG(imageBytes, pMaxWidth, pMaxHeight);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            imageBytes = null;
        }
    }

    /**
     * Loads image form the file and returns the conversion result
     */
    public static ImageDescriptor loadImage(File imageFile) {
        byte[] imageBytes = null;
        try {
            imageBytes = FileUtils.readFileBytes(imageFile);

            // The descriptor gets the raw file bytes as they are, with no decoding, resizing or
            // JPEG conversion.
            return new ImageDescriptor(imageBytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            imageBytes = null;
        }
    }

    /**
     * Returns the dimension an image with width and height should have in order to fit the image into specified maxWidth and maxHeight and
     * keeping the aspect ratio.
     */
    public static Dimension getResizedDimensions(int currentWidth, int currentHeight, int maxWidth, int maxHeight) {
        // Images that already fit inside the box are returned at their own size, so this method
        // never enlarges.
        if (currentWidth <= maxWidth && currentHeight <= maxHeight) {
            return new Dimension(currentWidth, currentHeight);
        }

        int newWidth = 0, newHeight = 0;

        // Each ratio is the scale that makes one side touch its limit; the smaller one is used so
        // both sides fit.
        double ratioWidth = (double) maxWidth / currentWidth;
        double ratioHeight = (double) maxHeight / currentHeight;

        // Example: 4000x3000 into 800x800 gives ratios 0.2 and 0.267, so the width branch yields
        // 800x600; equal ratios take the else branch and pin the height.
        if (ratioWidth < ratioHeight) {
            newHeight = (int) (currentHeight * ratioWidth);
            newWidth = maxWidth;
        } else {
            newWidth = (int) (currentWidth * ratioHeight);
            newHeight = maxHeight;
        }

        // Truncation can reach 0 for extreme shapes, e.g. 10000x10 into 100x100 gives height
        // (int)(10*0.01)=0, so each side is raised to at least 1.
        return new Dimension((newWidth == 0 ? 1 : newWidth), (newHeight == 0 ? 1 : newHeight));
    }

    /**
     * Rotates clockwise by the given degrees around the image centre and encodes the result as
     * JPEG; only 90 and 270 swap width and height, so any other angle keeps the original canvas
     * and corners outside it are cut off.
     */
    public static ImageDescriptor rotateImage(byte[] pImageData, int degrees) {
        ByteArrayInputStream in = null;
        BufferedImage img = null, rotatedImage = null;
        ByteArrayOutputStream encoderOutputStream = null;
        byte[] rotatedImageByteArray = null;

        log.debug("Starting image rotate");

        in = new ByteArrayInputStream(pImageData);
        try {
            img = ImageIO.read(in);
            int rotatedWidth = (degrees == 90 || degrees == 270) ? img.getHeight() : img.getWidth(), rotatedHeight = (degrees == 90 || degrees == 270) ? img.getWidth() : img.getHeight();

            rotatedImage = new BufferedImage(rotatedWidth, rotatedHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = rotatedImage.createGraphics();

            // Offsets that move the old centre onto the new canvas centre; for 400x300 at 90
            // degrees the canvas is 300x400, giving x=-50 and y=50.
            double x = (rotatedWidth - img.getWidth()) / 2.0;
            double y = (rotatedHeight - img.getHeight()) / 2.0;

            AffineTransform at = AffineTransform.getTranslateInstance(x, y);
            // Because the rotation is appended after the translation, each point is first rotated
            // about the source centre (200,150 in the example) and then shifted, landing that
            // centre at (150,200).
            at.rotate(Math.toRadians(degrees), img.getWidth() / 2.0, img.getHeight() / 2.0);
            g2d.drawRenderedImage(img, at);
            g2d.dispose();

            encoderOutputStream = new ByteArrayOutputStream();
            // As in the resize path, a false return means no JPEG writer took the image and is
            // raised as an exception.
            boolean result = ImageIO.write(rotatedImage, "jpg", encoderOutputStream);
            if (!result) {
                throw new RuntimeException("Error writing JPEG image");
            }

            rotatedImageByteArray = encoderOutputStream.toByteArray();

            ImageDescriptor container = new ImageDescriptor(Integer.valueOf(rotatedWidth), Integer.valueOf(rotatedHeight), rotatedImageByteArray);
            log.debug(String.format("Returning rotated image, size = %s bytes", rotatedImageByteArray.length));
            return container;
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(String.format("Error rotating image. Message: %s", e.getMessage()));
        } catch (IOException e) {
            throw new RuntimeException(String.format("Error reading image for rotating. Message: %s", e.getMessage()));
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(encoderOutputStream);
            flushBufferedImage(img);
            flushBufferedImage(rotatedImage);
            img = null;
            rotatedImage = null;
        }
    }

    /**
     * Tolerates null so the finally blocks can call it even when decoding or image creation failed
     * before the image was assigned.
     */
    private static void flushBufferedImage(BufferedImage img) {
        if (img != null)
            img.flush();
    }
}
