// Stands in for a ClickHouse server: its HTTP interface, as far as clickhouse-jdbc 0.9.x (the plugin's default driver)
// uses it, in front of one chdb Session (npm's in-process ClickHouse engine) on a data folder, which does the real work.
// Usage: node server.js PORT DATA_FOLDER (listens on 127.0.0.1 only; one query at a time).
const http = require('http');
const zlib = require('zlib');
const { Session } = require('chdb');

const [port, folder] = process.argv.slice(2);
const session = new Session(folder);
const timezone = session.query('SELECT timezone()', 'TSVRaw').trim();
let database = 'default';
let queue = Promise.resolve();

async function run(sql, db, format) {
  if (db && db !== database) {
    await session.queryAsync('USE `' + db.replace(/[`\\]/g, '\\$&') + '`');
    database = db;
  }
  return session.queryAsync(sql, { format });
}

http.createServer((req, res) => {
  const body = [];
  req.on('data', chunk => body.push(chunk));
  req.on('end', () => {
    const params = new URL(req.url, 'http://localhost').searchParams;
    const format = req.headers['x-clickhouse-format'] || 'TabSeparated';
    const headers = { 'X-ClickHouse-Timezone': timezone, 'X-ClickHouse-Format': format, 'X-ClickHouse-Server-Display-Name': 'chdb',
                      'X-ClickHouse-Query-Id': req.headers['x-clickhouse-query-id'] || params.get('query_id') || '' };
    queue = queue.then(() => run(Buffer.concat(body).toString(), req.headers['x-clickhouse-database'], format)).then(result => {
      const data = Buffer.from(result.bytes());
      headers['X-ClickHouse-Summary'] = JSON.stringify({ read_rows: String(result.rowsRead), read_bytes: String(result.bytesRead),
        written_rows: '0', written_bytes: '0', total_rows_to_read: String(result.rowsRead), result_rows: '0',
        result_bytes: String(data.length), elapsed_ns: String(Math.round(result.elapsed * 1e9)) });
      if (params.get('compress') === '1') headers['Content-Encoding'] = 'gzip';
      res.writeHead(200, headers).end(headers['Content-Encoding'] ? zlib.gzipSync(data) : data);
    }, error => {
      headers['X-ClickHouse-Exception-Code'] = String(error.clickhouseCode || 0);
      res.writeHead(500, headers).end(error.message.replace(/^Query failed: /, '') + '\n');
    });
  });
}).listen(Number(port), '127.0.0.1', () => console.log(`ClickHouse stand-in (chdb) on 127.0.0.1:${port}, data in ${folder}`));
