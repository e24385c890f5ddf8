/*
 * Loads animation frames from a resource into static arrays and draws or measures them. An
 * animation id holds the package number above its lowest 10 bits and the animation index in those
 * bits. For example, 1029 = 1*1024 + 5 selects package 1, animation 5. Each frame is a list of int
 * layer words, each packing an image index, x and y offsets and a transform. drawFrame draws these
 * layers relative to a point, and computeBounds measures the box that getFrameWidth and
 * getFrameHeight return. load must run before any other method, because all of them read the
 * arrays it fills.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AnimationData {

    /**
     * Indexed as [package][animation][frame], each entry being that frame's packed layer words.
     */
    private static int[][][][] frames;
    /**
     * One byte per frame, read just before that frame's layer count.
     */
    private static byte[][][] layerTypes;
    private static Image[][] packages;
    private static int packageCount;

    /**
     * Returned by computeBounds itself and overwritten on every call, so callers must read the
     * values before measuring again.
     */
    private static int[] boundsCache = new int[4];

    public static int getFrameCount(int animationId) {
        // the bits above the lowest 10 select the package, the lowest 10 bits the animation
        final int packageNum = (animationId >> 10);
        animationId = animationId & 0x3FF;
        // No range checks here: a package or animation that was not loaded throws
        // ArrayIndexOutOfBoundsException.
        return frames[packageNum][animationId].length;
    }

    public static int getFrameWidth(int animationId, int frame) {
        return computeBounds(animationId, frame)[2];
    }

    public static void drawFrame(Graphics g, int x, int y, int animationId, int frameId) {
        final int packageNum = (animationId >> 10);
        final Image[] images = packages[packageNum];

        animationId = animationId & 0x3FF;

        final int[] framedata = frames[packageNum][animationId][frameId];
        final int length = framedata.length;
        for (int layerNum = 0; layerNum < length; ++layerNum) {
            // layer: image index (9 bits), x (10 bits), y (10 bits), transform (3 bits)
            final int layer = framedata[layerNum];
            // The arithmetic shift keeps the sign bit, but the 9-bit mask still yields 0..511.
            int imageIndex = (layer >> 23) & 0x1FF;
            int x2 = (layer >> 13) & 0x3FF;
            // 10-bit offsets up to 512 are positive and larger ones map to -(1023 - v), so 1020
            // becomes -3 and 513 becomes -510.
            x2 = (x2 <= 512) ?
                x2
                : -(1023 - x2);

            int y2 = (layer >> 3) & 0x3FF;
            y2 = (y2 <= 512) ?
                y2
                : -(1023 - y2);

            // The low 3 bits are passed as the drawRegion transform; 0 takes the plain drawImage
            // path instead.
            int mirror_rotate_bits = layer & 7;

            int jmeTransform = 0;
            switch (mirror_rotate_bits) {
                case 1:
                    jmeTransform = 1;
                    break;

                case 2:
                    jmeTransform = 2;
                    break;

                case 3:
                    jmeTransform = 3;
                    break;

                case 4:
                    jmeTransform = 4;
                    break;

                case 5:
                    jmeTransform = 5;
                    break;

                case 6:
                    jmeTransform = 6;
                    break;

                case 7:
                    jmeTransform = 7;
                    break;

                default:
                    jmeTransform = 0;
                    break;

            }

            if (mirror_rotate_bits != 0) {
                g.drawRegion(images[imageIndex], 0, 0, images[imageIndex].getWidth(),
                        images[imageIndex].getHeight(),
                        jmeTransform,
                        x2 + x, y2 + y, 20);
            }
            else {
                g.drawImage(images[imageIndex], x + x2, y + y2, 20);
            }
        }
    }

    /**
     * Resource layout: a signed short animation count, then for each animation an unsigned byte
     * frame count, and for each frame a type byte, an unsigned byte layer count and that many
     * ints.
     */
    public static void load(String url, int packageId) {
        // only package 0 is loaded
        final String archiveName = url + 0 + "";
        try {
            InputStream inputStream = AlertTask.openResource(archiveName);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // The static arrays are replaced before any data is read, so a failed load leaves slot
            // 0 null.
            packageCount = 1;
            frames = new int[1][][][];
            layerTypes = new byte[packageCount][][];
            packages = new Image[packageCount][];
            int animationCount = (int) dataInputStream.readShort();
            final int[][][] frames_buffer = new int[animationCount][][];
            final byte[][] layerTypes_buffer = new byte[animationCount][];
            for (int animationIndex = 0; animationIndex < animationCount; ++animationIndex) {
                int frameCount = dataInputStream.readByte() & 0xFF;
                frames_buffer[animationIndex] = new int[frameCount][];
                layerTypes_buffer[animationIndex] = new byte[frameCount];
                for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                    final byte layerType = dataInputStream.readByte();
                    layerTypes_buffer[animationIndex][frameIndex] = layerType;
                    int frameLayers = dataInputStream.readByte() & 0xFF;
                    frames_buffer[animationIndex][frameIndex] = new int[frameLayers];
                    for (int frameLayer = 0; frameLayer < frameLayers; ++frameLayer) {
                        // A failed int read prints its position and continues, leaving 0 in that
                        // slot; the next layers still try to read.
                        try {
                            int layerData = dataInputStream.readInt();
                            frames_buffer[animationIndex][frameIndex][frameLayer] = layerData;

                        } catch (Exception e) {
                            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!");
                            System.out.println("packageId: " + 0 + "; anim: " + animationIndex +
                                    "/" + animationCount + "; frame: "
                                    + frameIndex + "/" + frameCount + "; layer: " + frameLayer
                                    + "/" + frameLayers);
                            e.printStackTrace();
                        }
                    }
                }
            }

            dataInputStream.close();

            // Images come from an ImagePack, and slot 0 is filled only after both the frames and
            // the images were read without an IOException.
            DataInputStream packageInput = new DataInputStream(AlertTask.openResource(
                    url + 0 + ""));
            ImagePack resourcePackage = new ImagePack(packageInput);
            frames[0] = frames_buffer;
            layerTypes[0] = layerTypes_buffer;
            packages[0] = resourcePackage.images;
            // Drops the pack's reference so that only packages[0] holds the images.
            resourcePackage.images = null;
            packageInput.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getFrameHeight(int animationId, int frame) {
        return computeBounds(animationId, frame)[3];
    }

    /**
     * Returns {minX, minY, width, height} relative to the draw point, or all zeros when the
     * package, animation or frame is out of range.
     */
    private static int[] computeBounds(int animationId, int frame) {
        final int packageNum = (animationId >> 10);
        animationId = animationId & 0x3FF;

        int minX = 9999;
        int minY = 9999;
        int maxX = -9999;
        int maxY = -9999;

        boundsCache[0] = 0;
        boundsCache[1] = 0;
        boundsCache[2] = 0;
        boundsCache[3] = 0;

        if (packageNum < 0 || packageNum >= frames.length) {
            return boundsCache;
        }

        final Image[] images = packages[packageNum];

        if (animationId < 0 || animationId >= frames[packageNum].length) {
            return boundsCache;
        }

        if (frame < 0 || frame >= frames[packageNum][animationId].length) {
            return boundsCache;
        }

        final int[] framedata = frames[packageNum][animationId][frame];
        final int length = framedata.length;
        for (int layerNum = 0; layerNum < length; ++layerNum) {
            final int layer = framedata[layerNum];

            int imageIndex = (layer >> 23) & 0x1FF;
            int x2 = (layer >> 13) & 0x3FF;
            x2 = (x2 <= 512) ? x2 : -(1023 - x2);

            int y2 = (layer >> 3) & 0x3FF;
            y2 = (y2 <= 512) ? y2 : -(1023 - y2);

            int transform = layer & 7;

            int width = 0;
            int height = 0;

            if (transform == 5
                    || transform == 7
                    || transform == 6
                    || transform == 4) {
                // these transforms swap width and height
                width = images[imageIndex].getHeight();
                height = images[imageIndex].getWidth();
            } else {
                // Transforms 0 to 3 keep the image's own width and height.
                width = images[imageIndex].getWidth();
                height = images[imageIndex].getHeight();
            }
            if (x2 < minX) {
                minX = x2;
            }
            if (y2 < minY) {
                minY = y2;
            }
            if (x2 + width > maxX) {
                maxX = x2 + width;
            }
            if (y2 + height > maxY) {
                maxY = y2 + height;
            }
        }
        // For example, a layer at x -3 of width 10 and one at x 5 of width 4 give minX -3, maxX 9
        // and width 12. A frame with no layers keeps the sentinels, giving 9999, 9999, -19998,
        // -19998.
        boundsCache[0] = minX;
        boundsCache[1] = minY;
        boundsCache[2] = maxX - minX;
        boundsCache[3] = maxY - minY;

        return boundsCache;
    }
}
