{"trackId": "0", "artistName": "Telestense Radio", "trackName": "Station jingle", "artworkUrl1000": "", "isSong": false, "trackViewUrl": "", "previewUrl": ""}
