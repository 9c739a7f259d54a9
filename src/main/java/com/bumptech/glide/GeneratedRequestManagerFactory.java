/*
 * Lets Glide's RequestManagerRetriever build the app's GlideRequests instead of plain request
 * managers. That is what makes the casts in GlideApp.with hold.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import co.cytero.videoapp.util.GlideRequests;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Glide's generated factory: request managers of the app's API.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    // Glide passes the lifecycle and tree node of the Activity, Fragment or application that the
    // new manager belongs to.
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
