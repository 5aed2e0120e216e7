// Stand-in for the HSL camera SDK's audio buffer entry: a header and the data it describes.
package hsl.p2pipcam.util;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
