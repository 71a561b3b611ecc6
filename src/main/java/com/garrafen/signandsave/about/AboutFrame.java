/*
 * Builds and shows an About window for a product from its metadata. showAboutDialog reads names,
 * version numbers, a build date and base64-encoded icon and RTF license from a Properties object,
 * collects numbered library entries, and then constructs the frame. The constructor must call
 * initComponents before anything else, because that creates every widget field it then fills:
 * header labels, the license pane, the host's system details and hardware addresses. It also
 * creates the library panel, so addLibrary, which stacks one bordered panel per library, works
 * only after construction. When the window is shown, both scrolling tabs are reset to their top.
 */
package com.garrafen.signandsave.about;

import com.garrafen.errorreporter.ErrorReporter;
import com.garrafen.signandsave.SignAndSaveManager;
import com.garrafen.autoupdater.ScrollablePanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * This is the about frame. It contains information about the application
 * and its dependencies
 */
public final class AboutFrame extends JFrame
{
	/**
	 * Constructor
	 * <p/>
	 * @param	name			Product name
	 * @param	version			Version number
	 * @param	buildDate		Build date
	 * @param	descriptionText	A short description of the product
	 * @param	productIcon		The product icon
	 * @param	eulaContent		The end user license agreement as a byte array
	 * @throws	BadLocationException
	 * @throws	IOException
	 */
	public AboutFrame( final String name, final Version version, final Date buildDate, final String descriptionText, final BufferedImage productIcon, final byte[] eulaContent ) throws IOException, BadLocationException
	{
		// Initialise the components
		initComponents();

		// Both formatters use the JVM's default time zone, so the shown build time can differ from
		// the zone offset written in the properties.
		final SimpleDateFormat sdf 		= new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		final SimpleDateFormat yearSdf	= new SimpleDateFormat( "yyyy" );

		// Set program details
		this.setTitle( "About " + name + " - Version " + version );
		this.currentVersion = version;
		this.productName.setText( name );
		this.version.setText( version.toString() );
		this.releaseDate.setText( sdf.format( buildDate ) );
		// Replaces every "<!--YEAR-->" token that initComponents put in the label with the
		// four-digit year of the build date; if the token is absent, the text stays as it is.
		this.copyright.setText( copyright.getText().replace( "<!--YEAR-->", yearSdf.format( buildDate ) ) );
		// Wrapping the text in html makes the JLabel wrap long text over several lines, and any
		// HTML markup inside descriptionText is rendered rather than shown.
		this.description.setText( "<html>" + descriptionText + "</html>" );

		// Set the icon
		this.icon.setText( "" );
		// Clears the placeholder text and line border set by initComponents so that only the image
		// shows.
		this.icon.setBorder( null );
		this.icon.setIcon( new ImageIcon( productIcon ) );
		// The same image serves as the header icon and as the window's own icon.
		this.setIconImage( new ImageIcon( productIcon ).getImage() );

		// Display the End User License Agreement
		final RTFEditorKit rtfEditor = new RTFEditorKit();
		// The kit is installed before reading so that the pane's document is one the RTF reader
		// can fill.
		this.license.setEditorKit( rtfEditor );
		ByteArrayInputStream bais = null;
		try
		{
			bais = new ByteArrayInputStream( eulaContent );
			// Inserts the parsed RTF at offset 0 of the pane's document; a malformed document or
			// bad offset escapes the constructor as IOException or BadLocationException.
			rtfEditor.read( bais, this.license.getDocument(), 0 );
		}
		finally
		{
			// Closing a ByteArrayInputStream has no effect, so any failure here is ignored.
			if ( bais != null )
			{
				try { bais.close(); } catch ( IOException ignore ) {  }
			}
		}
		// Made read-only after loading so the license text can be scrolled and selected but not
		// edited.
		this.license.setEditable( false );

		// Set the library panel
		this.libraryPanel = new JPanel();
		// PAGE_AXIS stacks each panel from addLibrary vertically, in the order of the calls.
		this.libraryPanel.setLayout( new BoxLayout( this.libraryPanel, BoxLayout.PAGE_AXIS ) );
		// The library panel becomes the content of the Libraries tab; it must exist before any
		// call to addLibrary.
		this.libraryScrollPane.setViewportView( this.libraryPanel );
		// Each scroll arrow click or wheel unit moves the library list 16 pixels.
		this.libraryScrollPane.getVerticalScrollBar().setUnitIncrement( 16 );

		// Set system info
		this.operatingSystem.setText( System.getProperty( "os.name" ) + " (" + System.getProperty( "os.version" ) + ")" );
		// These values come from the running JVM's system properties, not from a separate probe of
		// the host.
		this.architecture.setText( System.getProperty( "os.arch" ) );
		this.javaVersion.setText( System.getProperty( "java.version" ) );

		// Find MAC addresses
		final Enumeration<NetworkInterface> netEnum = NetworkInterface.getNetworkInterfaces();
		this.macAddresses.setAutoscrolls( false );
		// Collects one line per interface that reports a hardware address.
		final StringBuilder sb = new StringBuilder();

		while ( netEnum.hasMoreElements() )
		{
			// getHardwareAddress returns null for interfaces that have no address, such as
			// loopback, or whose address cannot be read.
			final byte macAddress[] = netEnum.nextElement().getHardwareAddress();
			// Interfaces without an address are skipped, so they add no blank line.
			if ( macAddress != null )
			{
				final StringBuilder macSB = new StringBuilder();
				for ( int index = 0; index < macAddress.length; ++index )
				{
					// Each byte becomes two uppercase hex digits, with a colon after every byte
					// but the last; a negative byte such as -1 is formatted as FF because the
					// formatter adds 256 to it. Six bytes give 17 characters.
					macSB.append( String.format( "%02X%s", macAddress[ index ], ( index < macAddress.length - 1 ) ? ":" : "" ) );
				}

				// Lowercased and ended with a newline; the 17-character line fits the 18 columns
				// set on the text area.
				sb.append( macSB.toString().toLowerCase() ).append( "\n" );
			}
		}

		// The area shows five rows; further lines scroll vertically, and horizontal scrolling is
		// switched off.
		this.macAddresses.setText( sb.toString() );

		// Center the AboutFrame
		this.setLocationRelativeTo( null );
		// Starts the license at its top; formComponentShown repeats this when the window appears.
		this.licenseTab.getVerticalScrollBar().setValue( licenseTab.getVerticalScrollBar().getMinimum() );
	}

	/**
	 * Show the About frame of a product described by its properties: {@code friendly.name},
	 * {@code friendly.description}, {@code version.major}, {@code version.minor},
	 * {@code version.release}, {@code version.date}, {@code project.icon} and
	 * {@code project.license} (both base64) and {@code library.N.*}.
	 * Sign and Save and its auto-updater both show it so.
	 * <p>
	 * @param props The product's properties
	 */
	public static void showAboutDialog( final Properties props )
	{
		// Any IOException or BadLocationException from decoding, parsing or building the frame is
		// logged, and no window is shown.
		try {

			String projectName = props.getProperty("friendly.name");
			// The three version parts must be plain decimal integers.
			int versionMajor = Integer.parseInt(props.getProperty("version.major"));
			int versionMinor = Integer.parseInt(props.getProperty("version.minor"));
			int versionRelease = Integer.parseInt(props.getProperty("version.release"));
			com.garrafen.signandsave.about.Version version = new com.garrafen.signandsave.about.Version(versionMajor, versionMinor, versionRelease);
			// The license property is base64 text; the decoded bytes are the RTF document that the
			// constructor reads.
			byte[] licenseText = Base64.getDecoder().decode(props.getProperty("project.license"));
			BufferedImage applicationLogo;
			// ImageIO picks a reader from the decoded bytes themselves; try-with-resources closes
			// the stream once the image is read.
			try (ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getDecoder().decode(props.getProperty("project.icon")))) {
				applicationLogo = ImageIO.read(bis);
			}
			String applicationDescription = props.getProperty("friendly.description");
			List<LibraryInfo> infos = new ArrayList<>();
			// Library entries are numbered from 0 and must be consecutive: the loop stops at the
			// first index without a name, so with library.0 and library.2 present but library.1
			// missing, only library.0 is shown.
			int index = 0;
			while (props.getProperty("library." + index + ".name") != null) {
				infos.add(new LibraryInfo(props, index));
				index++;
			}
			// The pattern needs an RFC 822 zone offset straight after the seconds, such as
			// "+0000".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
			Date buildDate;
			try {
				buildDate = sdf.parse(props.getProperty("version.date"));
			} catch (ParseException ex) {
				// Wrapping the parse failure as IOException lets the single catch below handle it.
				throw new IOException(ex);
			}
			// Libraries are added only after the constructor returns, because it is the
			// constructor that creates the panel they are added to.
			AboutFrame aboutFrame = new AboutFrame(projectName, version, buildDate, applicationDescription, applicationLogo, licenseText);
			for (LibraryInfo info : infos) {
				aboutFrame.addLibrary(info);

			}
			// Showing the window fires componentShown, which scrolls both tabs back to the top.
			aboutFrame.setVisible(true);

		} catch (IOException | BadLocationException ex) {
			// Failures are logged under the manager class's logger name, not this class's name.
			Logger.getLogger(SignAndSaveManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Add information about a library to the library panel
	 * <p>
	 * @param information The library information to add
	 */
	public void addLibrary( final LibraryInfo information )
	{
		// Each call builds one new panel holding the name, version, website, license and
		// description of a single library.
		final JPanel panel = new ScrollablePanel();
		final JLabel nameTitle = new JLabel();
		final JLabel name = new JLabel();
		final JLabel versionTitle = new JLabel();
		final JLabel version = new JLabel();
		final JLabel website = new JLabel();
		final JLabel websiteTitle = new JLabel();
		final JLabel licenseLabel = new JLabel();
		final JLabel licenseTitle = new JLabel();
		final JLabel descriptionTitle = new JLabel();
		final JTextArea descriptionArea = new JTextArea();

		// The text area is made to look like a label: it is transparent, cannot be edited or
		// focused, and uses the label colours, font and border.
		descriptionArea.setOpaque( false );
		descriptionArea.setEditable( false );
		descriptionArea.setFocusable( false );
		descriptionArea.setBackground( UIManager.getColor( "Label.background" ) );
		descriptionArea.setFont( UIManager.getFont( "Label.font" ) );
		descriptionArea.setBorder( UIManager.getBorder( "Label.border" ) );
		// A zero preferred size keeps the length of the text from setting the panel's width; the
		// horizontal group below gives it a preferred width of 200 instead.
		descriptionArea.setPreferredSize( new java.awt.Dimension() );
		descriptionArea.setText( information.getDescription() );

		// White background set apart from the window.
		panel.setBackground( Color.WHITE );

		// nameTitle, the title label for the name of the library
		nameTitle.setText( "Name:" );

		// name, the name of the library
		name.setText( information.getName() );

		// versionTitle, the title label for the version number of the library
		versionTitle.setText( "Version:" );

		// version, the version of the library
		version.setText( information.getVersion() );

		// webite, the website link
		website.setText( "<html><u>" + information.getWebsite() + "</u></html>" );
		// Hand cursor, blue text and the html underline make the website look like a link.
		website.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
		website.setForeground( new Color( 0, 0, 255 ) );
		// Only a click acts; the other mouse events are left empty.
		website.addMouseListener( new java.awt.event.MouseListener()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				try
				{
					// The raw website string is opened in the system browser; a string that is not
					// a valid URI or a failed launch is logged, not shown to the user.
					Desktop.getDesktop().browse( new URI( information.getWebsite() ) );
				}
				catch ( IOException | URISyntaxException ex )
				{
					Logger.getLogger( AboutFrame.class.getName() ).log( Level.SEVERE, null, ex );
				}
			}

			@Override
			public void mousePressed( MouseEvent e ) {  }

			@Override
			public void mouseReleased( MouseEvent e ) {  }

			@Override
			public void mouseEntered( MouseEvent e ) {  }

			@Override
			public void mouseExited( MouseEvent e ) {  }
		} );

		// websiteTitle, the title label for the library website
		websiteTitle.setText( "Website:" );

		// licenseLabel, the library license
		licenseLabel.setText( information.getLicense() );

		// licenseTitle, the title label for the library license
		licenseTitle.setText( "License:" );

		// descriptionTitle, the title label for the library discription
		descriptionTitle.setText( "Description:" );

		// panelLayout, the GROUP LAYOUT for the panel
		final GroupLayout panelLayout = new GroupLayout( panel );
		// Horizontally: a right-aligned column of titles, then the name and version with the
		// Website and License titles pushed right by stretchable gaps, then their values. The
		// website is at least 120 wide, and the description spans the value columns.
		panel.setLayout( panelLayout );
		panelLayout.setHorizontalGroup(
			panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( panelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.TRAILING )
					.addComponent( descriptionTitle )
					.addComponent( versionTitle )
					.addComponent( nameTitle ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
					.addGroup( panelLayout.createSequentialGroup()
						.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
							.addGroup( panelLayout.createSequentialGroup()
								.addComponent( name )
								.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent( websiteTitle ) )
							.addGroup( panelLayout.createSequentialGroup()
								.addComponent( version )
								.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent( licenseTitle ) ) )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
							.addComponent( website, 120, 120, Short.MAX_VALUE )
							.addComponent( licenseLabel ) ) )
					.addComponent( descriptionArea, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE ) )
				.addContainerGap() ) );
		// Vertically there are three baseline-aligned rows: name and website, version and license,
		// and then the description.
		panelLayout.setVerticalGroup(
			panelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( panelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( nameTitle )
					.addComponent( name )
					.addComponent( website )
					.addComponent( websiteTitle ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( versionTitle )
					.addComponent( version )
					.addComponent( licenseLabel )
					.addComponent( licenseTitle ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( panelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( descriptionTitle )
					.addComponent( descriptionArea ) )
				.addContainerGap() ) );

		// A one-pixel black bottom border separates entries in the stacked list.
		final javax.swing.border.Border bottomBorder = javax.swing.BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.BLACK );
		panel.setBorder( bottomBorder );

		// Entries appear in the order addLibrary is called.
		this.libraryPanel.add( panel );
		// Returns the list to its top after each addition.
		this.libraryScrollPane.getVerticalScrollBar().setValue( this.libraryScrollPane.getVerticalScrollBar().getMinimum() );
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings( "unchecked" )
	private void initComponents()
	{

		// Every widget field is created here, which is why the constructor calls this method
		// before touching any of them.
		icon = new JLabel();
		productName = new JLabel();
		releaseDateLabel = new JLabel();
		versionLabel = new JLabel();
		version = new JLabel();
		releaseDate = new JLabel();
		aboutTabs = new JTabbedPane();
		libraryScrollPane = new JScrollPane();
		systemInfoPanel = new JPanel();
		operatingSystemLabel = new JLabel();
		javaVersionLabel = new JLabel();
		archLabel = new JLabel();
		operatingSystem = new JLabel();
		javaVersion = new JLabel();
		architecture = new JLabel();
		macLabel = new JLabel();
		jLabel1 = new JLabel();
		macScrollPane = new JScrollPane();
		macAddresses = new JTextArea();
		licenseTab = new JScrollPane();
		license = new JEditorPane();
		reportProblem = new JButton();
		closeButton = new JButton();
		copyright = new JLabel();
		description = new JLabel();

		// Closing disposes only this window and leaves the application running.
		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		// Routes componentShown to formComponentShown so the scroll positions are reset each time
		// the window is shown.
		addComponentListener( new java.awt.event.ComponentAdapter()
		{
			@Override
			public void componentShown( java.awt.event.ComponentEvent evt )
			{
				formComponentShown( evt );
			}
		} );

		icon.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		// The placeholder text and border are removed by the constructor when the real image is
		// set.
		icon.setText( "<ICON>" );
		icon.setBorder( javax.swing.BorderFactory.createLineBorder( new java.awt.Color( 0, 0, 0 ) ) );

		productName.setFont( new java.awt.Font( "Tahoma", 1, 24 ) );
		productName.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		productName.setText( "<Product Friendly Name>" );

		releaseDateLabel.setText( "Build Date:" );

		versionLabel.setText( "Version:" );

		// These placeholder values are overwritten by the constructor.
		version.setText( "1.0.0" );

		releaseDate.setText( "0000-00-00 00:00:00" );

		// Tabs appear in the order they are added: Libraries, System Information, License.
		aboutTabs.addTab( "Libraries", libraryScrollPane );

		operatingSystemLabel.setText( "Operating System:" );

		javaVersionLabel.setText( "Java Version:" );

		archLabel.setText( "Architecture:" );

		operatingSystem.setText( "Unknown" );

		javaVersion.setText( "Unknown" );

		architecture.setText( "Unknown" );

		macLabel.setText( "Mac Address:" );

		macScrollPane.setBorder( null );
		// Addresses wrap to new rows only; the pane never scrolls sideways.
		macScrollPane.setHorizontalScrollBarPolicy( javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

		macAddresses.setEditable( false );
		// A light grey background, so the text area blends with the panel around it.
		macAddresses.setBackground( new java.awt.Color( 240, 240, 240 ) );
		macAddresses.setColumns( 18 );
		macAddresses.setFont( new java.awt.Font( "Tahoma", 0, 11 ) );
		macAddresses.setRows( 5 );
		macAddresses.setAutoscrolls( false );
		macAddresses.setBorder( javax.swing.BorderFactory.createEmptyBorder( 1, 1, 1, 1 ) );
		macAddresses.setMargin( new java.awt.Insets( 0, 0, 0, 0 ) );
		macScrollPane.setViewportView( macAddresses );

		// A right-aligned column of labels next to a left-aligned column of values, with a
		// trailing gap of at least 269.
		GroupLayout systemInfoPanelLayout = new GroupLayout( systemInfoPanel );
		systemInfoPanel.setLayout( systemInfoPanelLayout );
		systemInfoPanelLayout.setHorizontalGroup(
			systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( systemInfoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.TRAILING )
					.addComponent( macLabel )
					.addComponent( archLabel )
					.addComponent( javaVersionLabel )
					.addComponent( operatingSystemLabel ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
					.addComponent( operatingSystem )
					.addComponent( javaVersion )
					.addComponent( architecture )
					.addGroup( systemInfoPanelLayout.createSequentialGroup()
						.addComponent( jLabel1 )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addComponent( macScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE ) ) )
				.addContainerGap( 269, Short.MAX_VALUE ) ) );
		systemInfoPanelLayout.setVerticalGroup(
			systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( systemInfoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( operatingSystemLabel )
					.addComponent( operatingSystem ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( javaVersionLabel )
					.addComponent( javaVersion ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( archLabel )
					.addComponent( architecture ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addGroup( systemInfoPanelLayout.createParallelGroup( GroupLayout.Alignment.LEADING )
					.addGroup( systemInfoPanelLayout.createSequentialGroup()
						.addComponent( macLabel )
						.addGap( 26, 26, 26 )
						.addComponent( jLabel1 ) )
					.addComponent( macScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE ) )
				.addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );

		aboutTabs.addTab( "System Information", systemInfoPanel );

		licenseTab.setViewportView( license );

		aboutTabs.addTab( "License", licenseTab );

		reportProblem.setText( "Report a Problem" );
		reportProblem.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed( java.awt.event.ActionEvent evt )
			{
				reportProblemActionPerformed( evt );
			}
		} );

		closeButton.setText( "Close" );
		closeButton.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed( java.awt.event.ActionEvent evt )
			{
				closeButtonActionPerformed( evt );
			}
		} );

		copyright.setFont( new java.awt.Font( "Tahoma", 0, 9 ) );
		copyright.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		// The "<!--YEAR-->" token must stay in this text, because the constructor replaces it with
		// the build year.
		copyright.setText( "\u00a9<!--YEAR--> Garrafen Corporation" );

		description.setText( "<html>Product description, this can be a long string and may span multiple lines. Words words words words words.</html>" );

		GroupLayout layout = new GroupLayout( getContentPane() );
		getContentPane().setLayout( layout );
		layout.setHorizontalGroup(
			layout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( layout.createSequentialGroup()
				.addContainerGap()
				.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
					.addComponent( aboutTabs )
					.addGroup( layout.createSequentialGroup()
						.addComponent( icon, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE )
						.addGap( 18, 18, 18 )
						.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
							.addGroup( layout.createSequentialGroup()
								.addGroup( layout.createParallelGroup( GroupLayout.Alignment.TRAILING )
									.addComponent( versionLabel )
									.addComponent( releaseDateLabel ) )
								.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
								.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
									.addComponent( releaseDate )
									.addComponent( version ) )
								.addGap( 0, 0, Short.MAX_VALUE ) )
							.addComponent( description, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE )
							.addComponent( productName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
							.addComponent( copyright, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) )
					.addGroup( layout.createSequentialGroup()
						.addComponent( reportProblem )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
						.addComponent( closeButton ) ) )
				.addContainerGap() )
		);
		// The header group does not stretch, so its height is the larger of the text column and
		// the 128-pixel icon; the tabs take the remaining height.
		layout.setVerticalGroup(
			layout.createParallelGroup( GroupLayout.Alignment.LEADING )
			.addGroup( layout.createSequentialGroup()
				.addContainerGap()
				.addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING, false )
					.addGroup( layout.createSequentialGroup()
						.addComponent( productName )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addComponent( copyright )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addComponent( description )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
							.addComponent( versionLabel )
							.addComponent( version ) )
						.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
						.addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
							.addComponent( releaseDateLabel )
							.addComponent( releaseDate ) ) )
					.addComponent( icon, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE ) )
				.addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
				.addComponent( aboutTabs )
				.addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
				.addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
					.addComponent( reportProblem )
					.addComponent( closeButton ) )
				.addContainerGap() )
		);

		// Sizes the window to its preferred layout; the constructor centres it afterwards.
		pack();
	}//GEN-END:initComponents

	private void closeButtonActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_closeButtonActionPerformed
	{//GEN-HEADEREND:event_closeButtonActionPerformed

		// Dispatching WINDOW_CLOSING takes the same path as the title-bar close, so
		// DISPOSE_ON_CLOSE and any window listeners apply.
		this.dispatchEvent( new WindowEvent( this, WindowEvent.WINDOW_CLOSING ) );
	}//GEN-LAST:event_closeButtonActionPerformed

	private void reportProblemActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_reportProblemActionPerformed
	{//GEN-HEADEREND:event_reportProblemActionPerformed

		// Each click opens a new reporter window on the manager's log file.
		new ErrorReporter( SignAndSaveManager.getLogFile() ).setVisible( true );
	}//GEN-LAST:event_reportProblemActionPerformed

	private void formComponentShown( java.awt.event.ComponentEvent evt )//GEN-FIRST:event_formComponentShown
	{//GEN-HEADEREND:event_formComponentShown

		// Moves both viewports to their top-left corner, so the window always opens at the first
		// library and at the start of the license, whatever scroll changes were made while it was
		// being filled.
		this.libraryScrollPane.getViewport().setViewPosition( new Point( 0, 0 ) );
		this.licenseTab.getViewport().setViewPosition( new Point( 0, 0 ) );
	}//GEN-LAST:event_formComponentShown

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel archLabel;
	private javax.swing.JTabbedPane aboutTabs;
	private javax.swing.JLabel architecture;
	private javax.swing.JButton checkForUpdates;
	private javax.swing.JButton closeButton;
	private javax.swing.JLabel copyright;
	private javax.swing.JLabel description;
	private javax.swing.JLabel icon;
	private javax.swing.JLabel javaVersion;
	private javax.swing.JLabel javaVersionLabel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel lastUpdateCheck;
	private javax.swing.JLabel lastUpdateCheckLabel;
	private javax.swing.JLabel latestVersionSeen;
	private javax.swing.JLabel latestVersionSeenLabel;
	private javax.swing.JEditorPane license;
	private javax.swing.JScrollPane libraryScrollPane;
	private javax.swing.JScrollPane licenseTab;
	private javax.swing.JLabel macLabel;
	private javax.swing.JTextArea macAddresses;
	private javax.swing.JScrollPane macScrollPane;
	private javax.swing.JCheckBox neverAutoCheck;
	private javax.swing.JLabel nextUpdateCheck;
	private javax.swing.JLabel nextUpdateCheckLabel;
	private javax.swing.JLabel operatingSystem;
	private javax.swing.JLabel operatingSystemLabel;
	private javax.swing.JLabel productName;
	private javax.swing.JLabel releaseDate;
	private javax.swing.JLabel releaseDateLabel;
	private javax.swing.JButton reportProblem;
	private javax.swing.JPanel systemInfoPanel;
	private javax.swing.JLabel updateAvailable;
	private javax.swing.JPanel updatesPanel;
	private javax.swing.JLabel version;
	private javax.swing.JLabel versionLabel;
	// End of variables declaration//GEN-END:variables
	private final JPanel libraryPanel;
	private final Version currentVersion;

}
