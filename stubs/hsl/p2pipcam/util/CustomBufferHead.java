// Stand-in for the HSL camera SDK's audio buffer entry header: length of the data, start code.
package hsl.p2pipcam.util;

public class CustomBufferHead {
    public int startcode;
    public int length;
}
