{
  "radio": {
    "id": 1,
    "station_name": "Telestense Radio",
    "station_subtitle": "Live from the valley",
    "station_type": "radio",
    "full_screen_player": false,
    "main_stream": "{base}stream.mp3",
    "main_stream_hd": "{base}stream_hd.mp3",
    "song_onair": "{base}song_onair.php",
    "song_onair_refresh": 10,
    "onair_picture": "{base}pictures/onair.png",
    "onair_picture_refresh": 60,
    "main_screen_content_refresh": 120,
    "default_picture": "{base}pictures/station.png",
    "default_coverart": "{base}pictures/cover.png",
    "main_screen_content": "{base}main_screen.php",
    "main_content_count": 2,
    "save_track": true,
    "recently_played": true,
    "menu": {
      "item": [
        {"label": "On Air", "icon": "menu0", "function": "0", "api_url": "", "webview_url": ""},
        {"label": "Stations", "icon": "menu1", "function": "1", "api_url": "{base}stations.php", "webview_url": ""},
        {"label": "Podcasts", "icon": "menu2", "function": "2", "api_url": "{base}podcasts.php", "webview_url": ""},
        {"label": "Videos", "icon": "menu3", "function": "3", "api_url": "{base}vod.php", "webview_url": ""},
        {"label": "Website", "icon": "menu4", "function": "9", "api_url": "", "webview_url": "{base}web/index.html"}
      ]
    }
  }
}
