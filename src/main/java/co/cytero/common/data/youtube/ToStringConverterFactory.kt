/*
 * Lets Retrofit treat String-typed bodies as raw text in both directions, so YoutubeRepository can
 * read the video info response without JSON parsing.
 */
package co.cytero.common.data.youtube

import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converter which decodes a response body to a [String] and encodes a [String] as a `text/plain` request body.
 */
internal class ToStringConverterFactory : Converter.Factory() {

  /**
   * Only the exact String class is matched, and returning null for any other type makes Retrofit
   * fall through to the next converter factory, such as Gson.
   */
  override fun responseBodyConverter(
    type: Type?,
    annotations: Array<Annotation>?,
    retrofit: Retrofit?
  ): Converter<ResponseBody, *>? =
  if (String::class.java == type) {
    object : Converter<ResponseBody, String> {
      /**
       * string() reads the whole body into memory as text and closes it.
       */
      override fun convert(value: ResponseBody): String = value.string()
    }
  } else null

  override fun requestBodyConverter(
    type: Type?,
    parameterAnnotations: Array<Annotation>?,
    methodAnnotations: Array<Annotation>?,
    retrofit: Retrofit?
  ): Converter<*, RequestBody>? =
  if (String::class.java == type) {
    object : Converter<String, RequestBody> {
      override fun convert(value: String): RequestBody =  RequestBody.create(MEDIA_TYPE, value)
    }
  } else null

  companion object {
    val MEDIA_TYPE = MediaType.parse("text/plain")
  }
}
