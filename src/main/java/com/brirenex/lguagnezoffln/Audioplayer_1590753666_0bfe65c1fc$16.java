/*
 * Download callback tied to one outer object and one AudioItem. A result is passed with the item
 * to access$3300, while an error only stores its message in lastLoadError for the cancel and
 * failure codes.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753666_0bfe65c1fc$16 implements TrackLoader.DownloadListener
{
    final Audioplayer_1590753666_0bfe65c1fc outer;
    final AudioItem item;

    Audioplayer_1590753666_0bfe65c1fc$16(Audioplayer_1590753666_0bfe65c1fc this$0, AudioItem val$item)
    {
        outer = this$0;
        item = val$item;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        // Passes the item captured at construction together with the result.
        Audioplayer_1590753666_0bfe65c1fc.access$3300(outer, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message. Every other code is ignored.
        switch (code)
        {
        case TrackLoader.ERROR_CANCELLED: 
        case TrackLoader.ERROR_FAILED: 
            outer.lastLoadError = message;
            break;
        }
    }
}
