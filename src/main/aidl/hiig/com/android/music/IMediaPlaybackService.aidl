package hiig.com.android.music;

interface IMediaPlaybackService {
    boolean isPlaying();
    void pause();
}
