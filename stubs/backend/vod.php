{
  "vods": {
    "show": [
      {"id": 31, "title": "Concerts", "picture": "{base}pictures/vod.png", "url": "{base}vod/31.php"}
    ]
  }
}
