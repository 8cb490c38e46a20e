package com.altatro.ting.io.request;

import android.content.Context;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.io.model.TingArticleModel;
import com.altatro.ting.io.model.TingChannelModel;

import java.io.IOException;

/**
 * A channel with all its articles in list order, as the player plays them one after another. Only
 * the server answers it: offline the player plays the channel's downloaded articles instead.
 */
public class ChannelPlaylistRequest extends BaseRequest<ChannelPlaylistRequest.Playlist> {
    public static class Playlist {
        public TingChannelModel channel;
        public TingArticleModel[] articles;
    }

    private final String channelUuid;

    public ChannelPlaylistRequest(Context context, String channelUuid, RequestCallback<Playlist> callback) {
        super(context, CACHE_POLICY_NETWORK_ONLY, callback);
        this.channelUuid = channelUuid;
    }

    @Override
    protected String path() {
        return "/ting/playlist?channel=" + channelUuid;
    }

    @Override
    protected Playlist parse(String body) throws IOException {
        return BackgroundTasks.getInstance().objectMapper.readValue(body, Playlist.class);
    }
}
