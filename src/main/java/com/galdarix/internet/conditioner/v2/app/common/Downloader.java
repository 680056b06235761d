package com.galdarix.internet.conditioner.v2.app.common;

/**
 * Dialog-driven file download. MainTabHostActivity only keeps a field of this type (app updates
 * go through utils.download.ApkDownloader); its handler's message protocol (what 0: arg1 total
 * length, 1: arg1 bytes done, 2: obj the finished File) is what a downloader would post to it.
 * No member is called anywhere, so none is declared.
 */
public class Downloader {
}
