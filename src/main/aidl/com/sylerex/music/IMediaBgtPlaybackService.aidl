package com.sylerex.music;

interface IMediaBgtPlaybackService
{
    void open(in long [] list, int position);
    long[] getQueue();
    int getQueuePosition();
    void setQueuePosition(int index);
    int removeTracks(int first, int last);
    boolean isPlaying();
    void stop();
    void pause();
    void play();
    void prev();
    void next();
    long duration();
    long position();
    long seek(long pos);
    String getPath();
    long getAudioId();
    long getAlbumId();
    long getArtistId();
    String getTrackName();
    String getAlbumName();
    void setShuffleMode(int shufflemode);
    int getShuffleMode();
    void setRepeatMode(int repeatmode);
    int getRepeatMode();
}
