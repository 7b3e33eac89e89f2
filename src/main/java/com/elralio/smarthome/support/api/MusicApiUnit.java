/*
 * Wraps the music-player HTTP endpoints for the app. Each public method puts its arguments into a
 * map, serializes it with fastjson, and posts the JSON with OkGo to one ApiConstant URL. A
 * WApiCallback, which also receives the same JSON string, handles the reply. If the ResponseBean
 * says isSuccess, its data goes to the CommonApiListener; otherwise the listener gets -1 and the
 * server's resultDesc, and a transport error gives -1 and the localized Service_Error text. The
 * three one-field modify methods funnel into modifyPlayerInfo. The only shared state is the lazily
 * created singleton, and the calls need no particular order.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.music.AlbumListBean;
import com.elralio.smarthome.support.api.bean.music.AuthorListBean;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoListBean;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.MusicListBean;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-request state: every method builds its own map and anonymous callback, so two calls
 * in flight share nothing except the singleton reference.
 */
public class MusicApiUnit {
    /**
     * Null until the first getInstance call, then set once and returned on every later call.
     */
    private static MusicApiUnit instance;

    public static MusicApiUnit getInstance() {
        // This unsynchronized null test lets every call after creation skip the lock entirely.
        if (instance == null) {
            synchronized (MusicApiUnit.class) {
                // Checked again inside the lock so that two threads which both saw null in the
                // outer test do not each construct an instance.
                if (instance == null) {
                    instance = new MusicApiUnit();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MusicApiUnit() {
    }

    /**
     * 获取播放器信息
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void getPlayerInfo(String thingId, final CommonApiListener<PlayerInfoBean> listener) {
        // The request body for this call carries only the device id, e.g. thingId "abc" becomes
        // {"thingId":"abc"}.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        // fastjson turns the map into a JSONObject and then into text; the same string is both the
        // upload body and the WApiCallback constructor argument. With fastjson's default settings,
        // map entries whose value is null are left out of the text.
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        // OkGo sends the request asynchronously, so the method returns before the reply arrives;
        // the listener is reached only through one of the two overrides below.
        OkGo.<ResponseBean<PlayerInfoBean>>post(ApiConstant.url_music_player_info).upJson(json).execute(new WApiCallback<ResponseBean<PlayerInfoBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                ResponseBean<PlayerInfoBean> bean = response.body();
                // A reply that arrives but is marked unsuccessful lands in this branch rather than
                // in onError, so server-side refusals and transport failures take different paths.
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    // Every failure in this class is reported with code -1, so the message text is
                    // the only detail the listener gets to tell causes apart.
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                // super.onError runs first so WApiCallback's own error handling happens before the
                // listener is told.
                super.onError(response);
                // The failed response is not inspected; the listener receives a fixed message read
                // from the application's string resources.
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 修改播放器播放模式
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void modifyPlayerPlayMode(String thingId, Integer playMode, final CommonApiListener<Object> listener) {
        // Only playMode is non-null, so once fastjson drops the nulls the posted body holds just
        // thingId and playMode, e.g. playMode 2 sends only those two keys.
        modifyPlayerInfo(thingId, playMode, null, null, null, listener);
    }

    /**
     * 修改音效
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void modifyPlayerSoundEffects(String thingId, Integer soundEffects, final CommonApiListener<Object> listener) {
        // Same funnel as modifyPlayerPlayMode with soundEffects as the single value; a null
        // soundEffects would leave thingId alone in the body.
        modifyPlayerInfo(thingId, null, soundEffects, null, null, listener);
    }

    /**
     * 修改播放进度
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void modifyPlayerPlayProgress(String thingId, Integer playProgress, final CommonApiListener<Object> listener) {
        // Sends only playProgress; volume has no wrapper of its own here and is reached only by
        // calling modifyPlayerInfo directly.
        modifyPlayerInfo(thingId, null, null, null, playProgress, listener);
    }

    /**
     * 修改播放器信息
     *
     * @param thingId        设备ID
     * @param playMode       播放模式
     * @param soundEffects   音效
     * @param volume         音量
     * @param playProgress   播放进度
     * @param listener       功能返回监听
     */
    public void modifyPlayerInfo(String thingId, Integer playMode, Integer soundEffects, Integer volume, Integer playProgress, final CommonApiListener<Object> listener) {
        // All four settings are boxed Integers so a caller can omit any of them by passing null;
        // the map keeps the null entries, but they vanish when the map is serialized.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("playMode", playMode);
        requestData.put("soundEffects", soundEffects);
        requestData.put("volume", volume);
        requestData.put("playProgress", playProgress);
        // Worked example: modifyPlayerInfo(id, null, null, 30, null, l) puts five keys into the
        // map, but the posted text contains only thingId and volume.
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        // The reply data is typed Object, so whatever the server returns is handed on without a
        // particular shape being expected.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_music_modify_player_info).upJson(json).execute(new WApiCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 修改播放源
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void modifySoundSource(String thingId, Integer source, final CommonApiListener<Object> listener) {
        // Builds a body with a source field instead of the player settings, yet posts to the same
        // modify-player-info endpoint as modifyPlayerInfo; a null source leaves only thingId in
        // the text.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("source", source);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_music_modify_player_info).upJson(json).execute(new WApiCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取所有声道信息
     *
     * @param thingId  设备ID
     * @param listener 功能返回监听
     */
    public void getChannelInfo(String thingId, final CommonApiListener<ChannelInfoListBean> listener) {
        // Only the device id is sent; the per-channel details come back decoded as a
        // ChannelInfoListBean in bean.data.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<ChannelInfoListBean>>post(ApiConstant.url_music_channel_info).upJson(json).execute(new WApiCallback<ResponseBean<ChannelInfoListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<ChannelInfoListBean>> response) {
                ResponseBean<ChannelInfoListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ChannelInfoListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 修改播放器声道音量
     *
     * @param thingId    设备ID
     * @param channelId  声道ID
     * @param volume     音量
     * @param listener   功能返回监听
     */
    public void modifyChannelVolume(String thingId, int channelId, int volume, final CommonApiListener<Object> listener) {
        // channelId and volume are primitive ints, so unlike the fields in modifyPlayerInfo both
        // keys are always present in the JSON, even when their value is 0.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("channelId", channelId);
        requestData.put("volume", volume);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_music_modify_channel_volume).upJson(json).execute(new WApiCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取音频歌曲列表
     *
     * @param thingId  设备ID
     * @param pageSize 每页大小
     * @param pageNum  第几页
     */
    public void getMusicList(String thingId, Integer pageSize, Integer pageNum, final CommonApiListener<MusicListBean> listener) {
        // The paging values are boxed, so a null pageSize or pageNum is dropped from the body;
        // nothing is range-checked here, and pageNum 0 or a negative size is posted unchanged.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<MusicListBean>>post(ApiConstant.url_music_musiclist).upJson(json).execute(new WApiCallback<ResponseBean<MusicListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取已播放音频列表
     *
     * @param thingId  设备ID
     * @param sheetCata 歌单类型
     * @param pageSize 每页大小
     * @param pageNum  第几页
     */
    public void getPlayMusicList(String thingId, int sheetCata, Integer pageSize, Integer pageNum, final CommonApiListener<MusicListBean> listener) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        // sheetCata is a primitive int and therefore always sent, while the paging fields follow
        // the same null-omission rule as getMusicList.
        requestData.put("sheetCata", sheetCata);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<MusicListBean>>post(ApiConstant.url_music_play_musiclist).upJson(json).execute(new WApiCallback<ResponseBean<MusicListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取专辑相关歌曲列表
     *
     * @param thingId   设备ID
     * @param albumName 专辑名
     * @param pageSize  每页大小
     * @param pageNum   第几页
     */
    public void getAlbumMusicList(String thingId, String albumName, Integer pageSize, Integer pageNum, final CommonApiListener<MusicListBean> listener) {
        // albumName is passed through as given; a null name is dropped from the body rather than
        // sent as JSON null, and paging behaves as in getMusicList.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("albumName", albumName);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<MusicListBean>>post(ApiConstant.url_music_album_musiclist).upJson(json).execute(new WApiCallback<ResponseBean<MusicListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }


    /**
     * 获取艺术家相关歌曲列表
     *
     * @param thingId    设备ID
     * @param authorName 艺术家名
     * @param pageSize   每页大小
     * @param pageNum    第几页
     */
    public void getAuthorMusicList(String thingId, String authorName, Integer pageSize, Integer pageNum, final CommonApiListener<MusicListBean> listener) {
        // Mirrors getAlbumMusicList, using authorName as the filter key and posting to its own
        // endpoint.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("authorName", authorName);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<MusicListBean>>post(ApiConstant.url_music_author_musiclist).upJson(json).execute(new WApiCallback<ResponseBean<MusicListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取艺术家列表
     *
     * @param thingId    设备ID
     * @param pageSize   每页大小
     * @param pageNum    第几页
     */
    public void getAuthorList(String thingId, Integer pageSize, Integer pageNum, final CommonApiListener<AuthorListBean> listener) {
        // Returns artists rather than songs: the body has the same thingId-plus-paging shape as
        // getMusicList, and the reply is decoded as AuthorListBean.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<AuthorListBean>>post(ApiConstant.url_music_authorlist).upJson(json).execute(new WApiCallback<ResponseBean<AuthorListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<AuthorListBean>> response) {
                ResponseBean<AuthorListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AuthorListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取专辑列表
     *
     * @param thingId    设备ID
     * @param pageSize   每页大小
     * @param pageNum    第几页
     */
    public void getAlbumList(String thingId, Integer pageSize, Integer pageNum, final CommonApiListener<AlbumListBean> listener) {
        // Album counterpart of getAuthorList; the request has the same shape, and the reply is
        // decoded as AlbumListBean.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("pageSize", pageSize);
        requestData.put("pageNum", pageNum);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<AlbumListBean>>post(ApiConstant.url_music_albumlist).upJson(json).execute(new WApiCallback<ResponseBean<AlbumListBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<AlbumListBean>> response) {
                ResponseBean<AlbumListBean> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AlbumListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 播放
     *
     * @param thingId  设备ID
     * @param music    音频
     * @param listener 播放功能监听
     */
    public void musicPlay(String thingId, final Music music, final CommonApiListener<PlayerInfoBean> listener) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        // With a null music no musicId key is sent at all, so the request carries only thingId;
        // with a Music object, only its musicId field goes out.
        if (music != null) {
            requestData.put("musicId", music.musicId);
        }
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<PlayerInfoBean>>post(ApiConstant.url_music_play).upJson(json).execute(new WApiCallback<ResponseBean<PlayerInfoBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                ResponseBean<PlayerInfoBean> bean = response.body();
                if (bean.isSuccess()) {
                    PlayerInfoBean data = bean.data;
                    // If the returned PlayerInfoBean has no music, the Music passed in is written
                    // into the decoded bean before it is handed on, so the listener still sees the
                    // requested track; if music was null as well, the field stays null.
                    if(data.music == null){
                        data.music = music;
                    }
                    listener.onSuccess(data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 播放下一首 或 上一首
     *
     * @param thingId    设备ID
     * @param nextOrLast 下一首还是上一首
     * @param listener   播放功能监听
     */
    public void musicPlayNextOrLast(String thingId, int nextOrLast, final CommonApiListener<PlayerInfoBean> listener) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        // nextOrLast is a primitive int and is posted exactly as given; this method attaches no
        // meaning to its value and does not check it.
        requestData.put("nextOrLast", nextOrLast);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<PlayerInfoBean>>post(ApiConstant.url_music_play_next_or_last).upJson(json).execute(new WApiCallback<ResponseBean<PlayerInfoBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                ResponseBean<PlayerInfoBean> bean = response.body();
                if (bean.isSuccess()) {
                    // Unlike musicPlay, the returned bean is forwarded as is, with no fallback for
                    // a missing music field.
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 播放分类歌曲
     *
     * @param thingId    设备ID
     * @param albumName  专辑名
     * @param authorName 艺术家
     * @param sheetCata 歌单类型
     * @param listener   播放功能监听
     */
    public void musicPlayAllByCata(String thingId, final Music music, String albumName, String authorName, Integer sheetCata, Boolean locale, final CommonApiListener<PlayerInfoBean> listener) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        // Combines musicPlay's optional musicId with the category filters. albumName, authorName,
        // sheetCata and locale are each boxed and dropped when null, so e.g. giving only an
        // albumName yields a body of thingId and albumName.
        if (music != null) {
            requestData.put("musicId", music.musicId);
        }
        requestData.put("albumName", albumName);
        requestData.put("authorName", authorName);
        requestData.put("sheetCata", sheetCata);
        requestData.put("locale", locale);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<PlayerInfoBean>>post(ApiConstant.url_music_play_by_cata).upJson(json).execute(new WApiCallback<ResponseBean<PlayerInfoBean>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                ResponseBean<PlayerInfoBean> bean = response.body();
                if (bean.isSuccess()) {
                    PlayerInfoBean data = bean.data;
                    // Same fallback as musicPlay: a reply without music is given the caller's
                    // Music, which may itself be null.
                    if(data.music == null){
                        data.music = music;
                    }
                    listener.onSuccess(data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 暂停播放
     *
     * @param thingId  设备ID
     * @param listener 暂停功能返回监听
     */
    public void musicPause(String thingId, final CommonApiListener<Object> listener) {
        // Pausing needs only the device id; the reply data is forwarded untyped to the listener.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_music_pause).upJson(json).execute(new WApiCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 收藏
     *
     * @param thingId  设备ID
     * @param operate  操作
     * @param listener 功能返回监听
     */
    public void musicLike(String thingId, String musicId, int operate, final CommonApiListener<Object> listener) {
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("thingId", thingId);
        requestData.put("musicId", musicId);
        // musicId is a String, so a null id is omitted from the JSON, while operate is an int and
        // is always sent; no meaning is given to operate's values here.
        requestData.put("operate", operate);
        String json = ((JSONObject) (JSONObject.toJSON(requestData))).toJSONString();
        // Posts to the favorite endpoint; success and failure are handled exactly as in the other
        // Object-typed calls.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_music_favorite).upJson(json).execute(new WApiCallback<ResponseBean<Object>>(json) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    listener.onSuccess(bean.data);
                } else {
                    listener.onFail(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }
}
