/*
 * Wraps a set of music and player endpoints as asynchronous calls, each keyed by a thingId and
 * reached through one lazily created shared instance. Every method follows the same path: it
 * gathers its arguments into a map, serializes the map to a JSON string with fastjson, and posts
 * that string with OkGo to one ApiUrls endpoint. The reply is parsed into a ResponseBean envelope
 * by an anonymous BaseResponseCallback subclass and unwrapped into the caller's ResultCallback.
 * The caller gets the data on success, or the code -1 with either the server's resultDesc or a
 * localized service-error string on failure. The methods keep no state between calls, so they can
 * be called in any order. setPlayMode, setPlayProgress and setSoundEffects reuse setPlayerParams,
 * and playMusic and playMusicByFilter fill in the returned track from the caller's argument.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.music.AlbumListBean;
import com.elralio.smarthome.support.api.bean.music.AuthorListBean;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoListBean;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.MusicListBean;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

/**
 * Stateless request facade: apart from the singleton reference it has no fields, so concurrent
 * calls share nothing but the OkGo client.
 */
public class MusicApi {

    /**
     * Null until the first getInstance call, then holds the one object for the life of the
     * process.
     */
    private static MusicApi instance;

    /**
     * Returns the shared instance, creating it on first use; later calls skip the lock entirely
     * because the outer check sees a non-null value.
     */
    public static MusicApi getInstance() {
        // 双重校验锁
        if (instance == null) {
            // Locking on the class object means two threads that both saw null at the outer check
            // take turns here instead of each building an instance.
            synchronized (MusicApi.class) {
                // The second check is what keeps creation single: the thread that enters the lock
                // second finds the instance already set and reuses it.
                if (instance == null) {
                    instance = new MusicApi();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private MusicApi() {}

    /**
     * Fetches one page of albums for a thing; the result arrives later through callback, never as
     * a return value.
     */
    public void getAlbumList(String thingId, Integer pageSize, Integer pageNum,
                                 ResultCallback<AlbumListBean> callback) {
        // Null pageSize or pageNum values stay in the map but do not reach the request body,
        // because fastjson drops null map entries unless told otherwise.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        // JSON.toJSON turns a Map into a JSONObject, which is why the cast holds. For example,
        // thingId "t1", pageSize 20 and pageNum null serialize to {"thingId":"t1","pageSize":20},
        // with key order not fixed.
        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // upJson sends the string as the raw JSON body of the POST rather than as form fields.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.albumListUrl).upJson(paramsJson);
        // The same JSON string is handed to the base callback's constructor, so whatever that
        // class does with the request body sees exactly what was sent.
        BaseResponseCallback<ResponseBean<AlbumListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<AlbumListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<AlbumListBean>> response) {
                ResponseBean<AlbumListBean> responseBean = response.body();

                // A reply that arrives and parses can still report failure inside the envelope;
                // only isSuccess decides whether the caller sees data or an error.
                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    // Server-side rejections are reported with the fixed code -1 and the server's
                    // own description, so callers cannot tell them apart from transport failures
                    // by code alone.
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AlbumListBean>> response) {
                // The base class handles the failed response first, and only then is the caller
                // notified.
                super.onError(response);

                // Reached when OkGo reports the request itself as failed; the caller gets a
                // localized generic message from the app's resources instead of any server text.
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // execute with a callback runs the request asynchronously, so this method returns at once
        // and the callback fires later.
        postRequest.execute(jsonCallback);
    }

    /**
     * Same flow as getAlbumList, narrowed to the tracks of one album; a null albumName is left out
     * of the body, like null paging values.
     */
    public void getMusicListByAlbum(String thingId, String albumName, Integer pageSize, Integer pageNum,
                            ResultCallback<MusicListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("albumName", albumName);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // Posts to the album track endpoint; the reply is typed as a MusicListBean, the same shape
        // used by the other track-list calls.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.albumMusicListUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<MusicListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<MusicListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Same flow as getAlbumList but lists authors, with the same optional paging fields.
     */
    public void getAuthorList(String thingId, Integer pageSize, Integer pageNum,
                                 ResultCallback<AuthorListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // Only the endpoint and the parsed type differ from getAlbumList; the body keys are
        // identical.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.authorListUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<AuthorListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<AuthorListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<AuthorListBean>> response) {
                ResponseBean<AuthorListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<AuthorListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Lists the tracks of one author; authorName is sent under its own key, and a null value is
     * omitted from the body.
     */
    public void getMusicListByAuthor(String thingId, String authorName, Integer pageSize, Integer pageNum,
                            ResultCallback<MusicListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("authorName", authorName);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // Posts to the author track endpoint and parses the reply as a MusicListBean.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.authorMusicListUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<MusicListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<MusicListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Fetches channel information for a thing; the request carries only thingId, with no paging.
     */
    public void getChannelInfoList(String thingId, ResultCallback<ChannelInfoListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);

        // With a single key the body is just {"thingId":...}, or an empty object when thingId is
        // null.
        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.channelInfoUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<ChannelInfoListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<ChannelInfoListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<ChannelInfoListBean>> response) {
                ResponseBean<ChannelInfoListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ChannelInfoListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Lists tracks for a thing without any album, author or category filter, using only the paging
     * fields.
     */
    public void getMusicList(String thingId, Integer pageSize, Integer pageNum,
                                 ResultCallback<MusicListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.musicListUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<MusicListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<MusicListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Lists tracks in one sheet category. Because sheetCata is a primitive int it is boxed into
     * the map and is always present in the body, unlike the nullable paging fields.
     */
    public void getMusicListBySheetCata(String thingId, int sheetCata, Integer pageSize, Integer pageNum,
                            ResultCallback<MusicListBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("sheetCata", sheetCata);
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // The reply is parsed into the same MusicListBean as the other list calls, so one list
        // adapter can serve all of them.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.sheetMusicListUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<MusicListBean>> jsonCallback = new BaseResponseCallback<ResponseBean<MusicListBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<MusicListBean>> response) {
                ResponseBean<MusicListBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<MusicListBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Reads the current player state of a thing; the callback gets the PlayerInfoBean as the
     * server returns it.
     */
    public void getPlayerInfo(String thingId, ResultCallback<PlayerInfoBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.playerInfoUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<PlayerInfoBean>> jsonCallback = new BaseResponseCallback<ResponseBean<PlayerInfoBean>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                ResponseBean<PlayerInfoBean> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Changes the volume of one channel. Both channelId and volume are primitives, so both keys
     * are always sent; the reply data reaches the caller untyped as Object.
     */
    public void setChannelVolume(String thingId, int channelId, int volume, ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("channelId", channelId);
        params.put("volume", volume);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // Posts to the channel-volume endpoint, which is separate from the player-level volume
        // sent by setPlayerParams.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.modifyChannelVolumeUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<Object>> jsonCallback = new BaseResponseCallback<ResponseBean<Object>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Sends a partial player update. Any argument passed as null is omitted from the body, so only
     * the given fields are sent. For example, setPlayerParams("t1", null, null, 30, null, cb)
     * posts {"thingId":"t1","volume":30}.
     */
    public void setPlayerParams(String thingId, Integer playMode, Integer soundEffects, Integer volume, Integer playProgress,
                                ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("playMode", playMode);
        params.put("soundEffects", soundEffects);
        params.put("volume", volume);
        params.put("playProgress", playProgress);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // All four player fields share this one endpoint; setSource posts to it as well, but with
        // a different key.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.modifyPlayerInfoUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<Object>> jsonCallback = new BaseResponseCallback<ResponseBean<Object>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Sends only playMode by passing null for the other three fields, which the serializer then
     * drops.
     */
    public void setPlayMode(String thingId, Integer playMode, ResultCallback<Object> callback) {
        setPlayerParams(thingId, playMode, null, null, null, callback);
    }

    /**
     * Sends only playProgress, leaving play mode, sound effects and volume out of the request.
     */
    public void setPlayProgress(String thingId, Integer playProgress, ResultCallback<Object> callback) {
        setPlayerParams(thingId, null, null, null, playProgress, callback);
    }

    /**
     * Sends only soundEffects; the same null-omission rule keeps the other player fields untouched
     * on the wire.
     */
    public void setSoundEffects(String thingId, Integer soundEffects, ResultCallback<Object> callback) {
        setPlayerParams(thingId, null, soundEffects, null, null, callback);
    }

    /**
     * Changes the source through the same endpoint as setPlayerParams, but builds its own body
     * because setPlayerParams has no source argument. A null source leaves only thingId in the
     * body.
     */
    public void setSource(String thingId, Integer source, ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("source", source);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.modifyPlayerInfoUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<Object>> jsonCallback = new BaseResponseCallback<ResponseBean<Object>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Posts a track id together with an operate code for a thing. The int operate is always
     * present, and a null musicId is omitted; the reply reaches the caller untyped.
     */
    public void operateMusic(String thingId, String musicId, int operate, ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("musicId", musicId);
        params.put("operate", operate);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // The target is ApiUrls.favoriteMusicUrl, and the meaning of each operate value is not
        // checked here.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.favoriteMusicUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<Object>> jsonCallback = new BaseResponseCallback<ResponseBean<Object>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }
    /**
     * Posts only thingId to ApiUrls.pauseUrl and hands whatever data the envelope holds to the
     * caller as an untyped Object.
     */
    public void getPlaybackState(String thingId, ResultCallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.pauseUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<Object>> jsonCallback = new BaseResponseCallback<ResponseBean<Object>>(paramsJson) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> responseBean = response.body();

                if (responseBean.isSuccess()) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFailure(-1, responseBean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);

                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        postRequest.execute(jsonCallback);
    }

    /**
     * Starts playback for a thing. With a Music argument its musicId is sent; with null only
     * thingId is sent.
     */
    public void playMusic(String thingId, Music music, ResultCallback<PlayerInfoBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        // The null check is needed because reading music.musicId on a null argument would throw
        // before any request is built.
        if (music != null) {
            params.put("musicId", music.musicId);
        }

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.playUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<PlayerInfoBean>> jsonCallback =
                new BaseResponseCallback<ResponseBean<PlayerInfoBean>>(paramsJson) {
                    @Override
                    public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                        ResponseBean<PlayerInfoBean> responseBean = response.body();

                        if (responseBean.isSuccess()) {
                            // The reply bean is changed in place before being passed on, so the
                            // caller receives this same object, possibly with its music filled in.
                            PlayerInfoBean playerInfoBean = responseBean.data;
                            // When the reply names no track, the caller's own Music is attached so
                            // the result still carries the track that was asked for; if the caller
                            // passed null it stays null.
                            if (playerInfoBean.music == null) {
                                playerInfoBean.music = music;
                            }
                            callback.onSuccess(playerInfoBean);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                        super.onError(response);

                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                };
        postRequest.execute(jsonCallback);
    }

    /**
     * Starts playback within a filter. albumName, authorName, sheetCata and locale are all
     * nullable, and each null one is left out, so a caller can set any combination. For example,
     * only authorName "A" gives {"thingId":...,"authorName":"A"}.
     */
    public void playMusicByFilter(String thingId, Music music, String albumName, String authorName, Integer sheetCata,
                                  Boolean locale, ResultCallback<PlayerInfoBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        // As in playMusic, the track id is optional and only read when a Music was given.
        if (music != null) {
            params.put("musicId", music.musicId);
        }
        params.put("albumName", albumName);
        params.put("authorName", authorName);
        params.put("sheetCata", sheetCata);
        // locale is a Boolean object rather than a primitive, so it can also be absent from the
        // request instead of defaulting to false.
        params.put("locale", locale);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.playByCataUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<PlayerInfoBean>> jsonCallback =
                new BaseResponseCallback<ResponseBean<PlayerInfoBean>>(paramsJson) {
                    @Override
                    public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                        ResponseBean<PlayerInfoBean> responseBean = response.body();

                        if (responseBean.isSuccess()) {
                            PlayerInfoBean playerInfoBean = responseBean.data;
                            // Applies the same track fill-in rule as playMusic, so both play calls
                            // hand back a bean whose music is set whenever the caller supplied
                            // one.
                            if (playerInfoBean.music == null) {
                                playerInfoBean.music = music;
                            }
                            callback.onSuccess(playerInfoBean);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                        super.onError(response);

                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                };
        postRequest.execute(jsonCallback);
    }

    /**
     * Moves playback to another track according to the int nextOrLast, which is always sent. The
     * returned bean is passed through as received, without the track fill-in used by the play
     * calls.
     */
    public void skipMusic(String thingId, int nextOrLast, ResultCallback<PlayerInfoBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("thingId", thingId);
        params.put("nextOrLast", nextOrLast);

        String paramsJson = ((JSONObject) JSON.toJSON(params)).toJSONString();
        // Posts to the next-or-last endpoint; which int selects which direction is decided by the
        // server, not checked here.
        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.playNextOrLastUrl).upJson(paramsJson);
        BaseResponseCallback<ResponseBean<PlayerInfoBean>> jsonCallback =
                new BaseResponseCallback<ResponseBean<PlayerInfoBean>>(paramsJson) {
                    @Override
                    public void onSuccess(Response<ResponseBean<PlayerInfoBean>> response) {
                        ResponseBean<PlayerInfoBean> responseBean = response.body();

                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<PlayerInfoBean>> response) {
                        super.onError(response);

                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                };
        // Like every call in this class, this queues the request and returns at once; the caller
        // must wait for the callback for the new player state.
        postRequest.execute(jsonCallback);
    }
}
