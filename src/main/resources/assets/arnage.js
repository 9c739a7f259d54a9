// arnage.js: the page side of the web-view ad player. Talks to the app through
// NativeInterface.exec(service, action, callbackId, jsonArgs) and is driven by startArnage(...)
// and com.valbedex.mobile.ad.*() calls from the app.
(function () {
  function exec(service, action, args) {
    NativeInterface.exec(service, action, null, JSON.stringify(args || []));
  }

  function text(doc, tag) {
    var node = doc.getElementsByTagName(tag)[0];
    return node ? node.textContent.trim() : '';
  }

  function ping(doc, tag, event) {
    var nodes = doc.getElementsByTagName(tag);
    for (var i = 0; i < nodes.length; i++) {
      if (!event || nodes[i].getAttribute('event') === event) {
        new Image().src = nodes[i].textContent.trim();
      }
    }
  }

  var vast = null, video = null, stopped = false;

  document.fire = function (name) {
    document.dispatchEvent(new Event(name));
  };

  window.catchError = function (err) {
    exec('State', 'error', [String(err)]);
  };

  // the ad (VAST) is asked for at //<environment/server>/vast/2.0/<environment/zoneId>;
  // the app fetches file:// addresses over http (or the "protocol" option)
  function loadAd(options) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', '//' + options['environment/server'] + '/vast/2.0/' + options['environment/zoneId']);
    xhr.onload = function () {
      vast = new DOMParser().parseFromString(xhr.responseText, 'text/xml');
      var media = text(vast, 'MediaFile');
      if (!media) {
        exec('Ad', 'AdError', ['no ad']);
        return;
      }
      video = document.createElement('video');
      video.src = media;
      video.style.width = video.style.height = '100%';
      video.onended = stopAd;
      video.onerror = function () { exec('Ad', 'AdError', ['video error']); };
      video.onclick = function () {
        exec('Ad', 'AdClickThru');
        exec('ChildBrowser', 'showWebPage', [text(vast, 'ClickThrough'), {}]);
      };
      document.body.appendChild(video);
      exec('Ad', 'AdVastLoaded');
    };
    xhr.onerror = function () { exec('Ad', 'AdError', ['ad request failed']); };
    xhr.send();
  }

  function stopAd() {
    if (stopped) return;
    stopped = true;
    if (video) {
      video.pause();
      ping(vast, 'Tracking', 'complete');
    }
    exec('Ad', 'AdStopped');
  }

  window.startArnage = function (type, options, hardwareAccelerated) {
    exec('State', 'arnageStarted');
    if (type === 'vpaid') {
      loadAd(options);
    } else {
      // the app plays its own video; no ads around it
      exec('Ad', 'adsComplete', ['PlayerAdsManager:VpaidEvent']);
    }
  };

  var ad = {
    startAd: function () {
      if (!video) return;
      video.play();
      ping(vast, 'Impression');
      ping(vast, 'Tracking', 'start');
      exec('Ad', 'AdStarted');
    },
    stopAd: stopAd,
    skipAd: stopAd,
    pauseAd: function () { if (video) video.pause(); exec('Ad', 'AdPaused'); },
    resumeAd: function () { if (video) video.play(); exec('Ad', 'AdPlaying'); },
    expandAd: function () { exec('Ad', 'AdExpandedChange'); },
    collapseAd: function () { exec('Ad', 'AdExpandedChange'); }
  };
  window.com = { valbedex: { mobile: { ad: ad, component: ad } } };
  document.addEventListener('onDispose', stopAd);

  exec('State', 'init');
})();
