/*
 * Builds Retrofit proxies for a service interface; every overload ends in the eight-argument
 * createService, and most fill in UserVoiceZenUIApiConfig.API_URL and TOKEN as defaults. That
 * method initialises Credentials if needed, then registers the Gson deserializers and picks an
 * OAuth-signed or unsigned SignedOkClient. It then assembles a RestAdapter with the static log
 * level and the optional error handler. Each call builds a new adapter and client, so nothing is
 * shared between services except sLogLevel.
 */
package com.uservoice.uservoicesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ArticleDeserializer;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ClientConfigDeserializer;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ForumDeserializer;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.TokenDeserializer;
import com.uservoice.uservoicesdk.credentials.Credentials;
import com.uservoice.uservoicesdk.rest.RetrofitHttpOAuthConsumer;
import com.uservoice.uservoicesdk.rest.SignedOkClient;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RestAdapter.Builder;
import retrofit.RestAdapter.LogLevel;
import retrofit.converter.GsonConverter;

/**
 * Generate Retrofit service with following configuration:
 * <ul>
 * <li>Credentials
 * <li>OkHttp cache
 * <li>Log level
 * <li>Custom request interceptor
 * <li>Custom {OAuth} signed OkClient with tokens
 * <li>Custom object deserializer
 * <li>Error handler
 * </ul>
 */
public final class ServiceGenerator {

  /**
   * Read by every createService call; NONE means Retrofit logs no requests or responses.
   */
  private static LogLevel sLogLevel = LogLevel.NONE;

  private ServiceGenerator() {
  }

  public static <S> S createService(Context context, String url, String apiKey, String secret, boolean cacheEnabled,
      Class<S> serviceClass, ErrorHandler errorHandler) {
    // The key and secret become the consumer token, and no access token is passed, so requests are
    // signed with the consumer key alone; cacheEnabled feeds the offline force-cache flag.
    return createService(context, cacheEnabled, serviceClass, url, new Token(apiKey, secret), null, errorHandler);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass) {
    // Default endpoint and consumer token, no access token, and Retrofit's default error handling.
    return createService(context, offlineCacheEnabled, serviceClass, UserVoiceZenUIApiConfig.API_URL,
        UserVoiceZenUIApiConfig.TOKEN, null, null);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass, Token token) {
    // The caller's token is used as the access token and is layered on top of the default consumer
    // token.
    return createService(context, offlineCacheEnabled, serviceClass, UserVoiceZenUIApiConfig.API_URL,
        UserVoiceZenUIApiConfig.TOKEN, token, null);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass, Token token,
      ErrorHandler errorHandler) {
    return createService(context, offlineCacheEnabled, serviceClass, UserVoiceZenUIApiConfig.API_URL,
        UserVoiceZenUIApiConfig.TOKEN, token, errorHandler);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass, String apiUrl,
      Token token, Token accessToken, ErrorHandler errorHandler) {
    return createService(context, offlineCacheEnabled, serviceClass, apiUrl, token, accessToken, errorHandler, true);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass, String apiUrl,
      Token token, Token accessToken, ErrorHandler errorHandler, boolean onlineCacheEnabled) {
    
    // Initialises Credentials only when it is not yet initialised, so repeated service creation
    // does not re-initialise it.
    if (!Credentials.isInitialized()) {
      Credentials.init(context);
    }

    ServiceRequestInterceptor requestInterceptor = new ServiceRequestInterceptor();

    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(Forum.class, new ForumDeserializer());
    gsonBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());
    gsonBuilder.registerTypeAdapter(Token.class, new TokenDeserializer());
    gsonBuilder.registerTypeAdapter(ClientConfig.class, new ClientConfigDeserializer());
    // The quoted '+0000' is literal text, so this pattern only reads timestamps that end with
    // exactly that suffix.
    gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss '+0000'");

    
    // Unsigned fallback client, used when the consumer token lacks a key or a secret.
    SignedOkClient okClient = new SignedOkClient();
    okClient.setForceCache(offlineCacheEnabled);
    
    // Signing needs both the key and the secret to be non-empty; a null token or one with any
    // empty part leaves the unsigned client in place.
    if (token != null && !TextUtils.isEmpty(token.getOauthToken())
          && !TextUtils.isEmpty(token.getOauthTokenSecret())) {
      okClient = new SignedOkClient(new RetrofitHttpOAuthConsumer(token.getOauthToken(), token
          .getOauthTokenSecret()));
      // The flag must be set again because the client was just replaced by a new instance.
      okClient.setForceCache(offlineCacheEnabled);
      // The access token is attached only when both of its parts are non-empty; otherwise requests
      // carry the consumer signature alone.
      if (accessToken != null && !TextUtils.isEmpty(accessToken.getOauthToken())
            && !TextUtils.isEmpty(accessToken.getOauthTokenSecret())) {
        okClient.setTokenWithSecret(accessToken.getOauthToken(), accessToken.getOauthTokenSecret());
      }
    }
    
    // Compares classes by name, and ClientConfigApi services get caching enabled whatever flags
    // were passed.
    if (serviceClass.getName().equals(ClientConfigApi.class.getName())) {
      okClient.enableCache();
    }

    // Create adapter and service
    Builder restBuilder = new RestAdapter.Builder()
        .setRequestInterceptor(requestInterceptor)
        .setConverter(new GsonConverter(gsonBuilder.create()))
        .setLogLevel(sLogLevel).setClient(okClient).setEndpoint(apiUrl);
    // Leaving the handler unset when it is null keeps Retrofit's default error handling.
    if (null != errorHandler) {
      restBuilder.setErrorHandler(errorHandler);
    }
    
    return restBuilder.build().create(serviceClass);
  }

  public static <S> S createService(Context context, boolean offlineCacheEnabled, Class<S> serviceClass,
      ErrorHandler errorHandler) {
    // Default endpoint and consumer token with no access token, but with the caller's error
    // handler.
    return createService(context, offlineCacheEnabled, serviceClass, UserVoiceZenUIApiConfig.API_URL,
        UserVoiceZenUIApiConfig.TOKEN, null, errorHandler);
  }

}
