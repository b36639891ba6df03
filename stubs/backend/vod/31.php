{
  "show": {
    "item": [
      {"id": 311, "title": "Summer concert", "subtitle": "Main square", "picture": "{base}pictures/vod.png", "media": "{base}stream.mp3"},
      {"id": 312, "title": "Winter concert", "subtitle": "Cathedral", "picture": "{base}pictures/vod.png", "media": "{base}tv/live.m3u8"}
    ]
  }
}
