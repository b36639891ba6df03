{
  "podcasts": {
    "show": [
      {"id": 21, "title": "Morning talk", "picture": "{base}pictures/podcast.png", "url": "{base}podcast/21.php"},
      {"id": 22, "title": "Valley stories", "picture": "{base}pictures/podcast.png", "url": "{base}podcast/22.php"}
    ]
  }
}
