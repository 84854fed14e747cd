function loadBooks() {
  var xhr = new XMLHttpRequest();
  xhr.open("GET", "/?action=getBooksList");
  xhr.onload = function () {
    var books = JSON.parse(xhr.responseText);
    var list = document.getElementById("books");
    list.innerHTML = "";
    for (var i = 0; i < books.length; i++) {
      var li = document.createElement("li");
      li.textContent = books[i].name + " (" + books[i].size + ") ";
      var del = document.createElement("a");
      del.href = "#";
      del.textContent = "删除";
      del.onclick = (function (name) {
        return function () { delBook(name); return false; };
      })(books[i].name);
      li.appendChild(del);
      list.appendChild(li);
    }
  };
  xhr.send();
}

function delBook(name) {
  var xhr = new XMLHttpRequest();
  var encoded = btoa(unescape(encodeURIComponent(name)));
  xhr.open("GET", "/?action=delBook&name=" + encoded);
  xhr.onload = loadBooks;
  xhr.send();
}
