/*
 * Declares no members, so every transition setting comes from Glide's TransitionOptions.
 */
package e.c.a;

public final class b<TranscodeType> extends com.bumptech.glide.TransitionOptions<b<TranscodeType>, TranscodeType> {
}
