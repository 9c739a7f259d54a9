/*
 * Marker interface with no members that bounds router types.
 */
package co.cytero.videoapp.ui

interface IRouter
